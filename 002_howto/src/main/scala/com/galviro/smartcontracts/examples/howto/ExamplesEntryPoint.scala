/*
 * Registers seven example contracts under their own names in one map and hands that map to the
 * ScalaEntryPoint base class through the contracts override. Every entry but one uses a singleton
 * object directly; SecondWinContract is the exception, constructed with new while its key comes
 * from SecondWinContract.name.
 */
package com.galviro.smartcontracts.examples.howto

import com.galviro.smartcontracts.api.ScalaEntryPoint
import com.galviro.smartcontracts.api.Iov42EntryPoint

import com.galviro.smartcontracts.examples.howto.transaction.SCE2CoreTransactionContract
import com.galviro.smartcontracts.examples.howto.apidoc.RockScissorsPaperScalaContract
import com.galviro.smartcontracts.examples.howto.query.contract.StockExchangeContract
import com.galviro.smartcontracts.examples.howto.query.contract.StockIssuerContract
import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContract
import com.galviro.smartcontracts.examples.howto.call.contract.CallableSellerContract
import com.galviro.smartcontracts.examples.howto.call.contract.CallableDistributorContract

/**
 * The class carries the Iov42EntryPoint annotation and builds its contract map once, during
 * construction.
 */
@Iov42EntryPoint
class ExamplesEntryPoint extends ScalaEntryPoint {

  /**
   * Keys come from each contract's own name; if two contracts share a name, the later entry
   * silently replaces the earlier one in this Map.
   */
  val contractList = Map(
    SecondWinContract.name -> new SecondWinContract,
    SCE2CoreTransactionContract.name -> SCE2CoreTransactionContract,
    RockScissorsPaperScalaContract.name -> RockScissorsPaperScalaContract,
    StockExchangeContract.name -> StockExchangeContract,
    StockIssuerContract.name -> StockIssuerContract,
    CallableSellerContract.name -> CallableSellerContract,
    CallableDistributorContract.name -> CallableDistributorContract
   )

  /**
   * Returns the same contractList value built at construction, so repeated calls share one map.
   */
  override def contracts = contractList

}
