// Stand-in for the contract platform's SDK: the older surface that 001_handler is written against.
// Where a name is the same thing as in api, it points there.
package com.galviro.smartcontracts.sdsl

import com.galviro.common.model.sce.ContractPermissionLimit
import com.galviro.smartcontracts.api
import com.galviro.smartcontracts.data.marshaller.DataUnmarshaller
import com.galviro.smartcontracts.model.oracle.OracleEndpoint
import com.galviro.smartcontracts.types.{Address, OracleRequestId}

abstract class SmartContractTemplate[D: DataUnmarshaller, S] extends api.SmartContractTemplate[D, S] {
  // Asked whether a transaction that a handler installed by this contract caught may complete.
  def verify(state: State, event: ContractEvent)(implicit ctx: ContractContext): Boolean
}

final class ContainerContext

trait ScalaEntryPoint {
  def oracles(ctx: ContainerContext): Seq[OracleEndpoint]

  def contracts(ctx: ContainerContext): Map[String, SmartContract]
}

// What the platform's signing service and core answer a contract with.
object StandardOracles {
  object Sign {
    final case class Message(participant: Address, permissionsSignature: String)
    final case class Result(signature: String, message: Message, requestId: OracleRequestId) extends ContractEvent
  }

  object HandlerInstalled {
    final case class Result(message: String, requestId: OracleRequestId) extends ContractEvent
  }

  object HandlerNotInstalled {
    final case class Result(reason: String, requestId: OracleRequestId) extends ContractEvent
  }

  object AllowTransactionRequest {
    final case class Entry(from: Address, to: Address, amount: BigDecimal)
    final case class Transaction(id: String, entries: Seq[Entry])
    final case class Request(transaction: Transaction)
    final case class Result(request: Request, requestId: OracleRequestId) extends ContractEvent
  }
}
