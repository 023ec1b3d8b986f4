package com.galviro.smartcontracts.examples.handler

import com.galviro.smartcontracts.japi.Iov42EntryPoint
import com.galviro.smartcontracts.model.oracle.OracleEndpoint
import com.galviro.smartcontracts.sdsl.{ContainerContext, ScalaEntryPoint, SmartContract}

@Iov42EntryPoint
class HandlerEntryPoint extends ScalaEntryPoint {

  // Expose here oracles that should be loaded during deployment.
  override def oracles(ctx: ContainerContext):Seq[OracleEndpoint] = {
    // Empty, so deployment loads no oracles from this entry point.
    Seq()
  }

  // Expose here contracts that should be loaded during deployment
  override def contracts(ctx: ContainerContext):Map[String,SmartContract] = {
    // Keyed by the contract's own name, so the registry key and the contract's name cannot drift
    // apart.
    Map(
      ContractAccount.name -> ContractAccount
    )
  }

  override def finalize(): Unit = {
    println("Bye-bye WarehouseEntryPoint id " + this.hashCode())

    super.finalize()
  }
}
