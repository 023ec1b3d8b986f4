package com.galviro.smartcontracts.examples.howto.query.contract

import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.data.Data
import StockExchangeModel._

import com.typesafe.scalalogging.LazyLogging

/**
 * The purpose of this class is to demonstrate how to react to oracle events
 * and how to respond to contract queries.
 *
 * If the oracle sends some information about an updated share then we simply
 * save the information.
 *
 * The stock exchange is replaced by an oracle that sends
 * the latest information on the stock.
 *
 * Queries sent to the stock exchange contract return information
 * like the share holders or the current price of a share.
 */
object StockExchangeContract
  extends SmartContractTemplate[SEContractData, SEContractState]
  with LazyLogging {

  def name = "StockExchangeContract"

  //------------------------------------------------------------
  // Event and Query handlers.
  // Those are used to assign contract methods to the supported
  // input events and queries.
  //------------------------------------------------------------
  val ShareEvent = InputEventDef[UpdateShare]()
  /**
   * A single query definition covers both request types; onQueryEvent tells them apart by pattern.
   */
  val ShareQuery = QueryDef[QueryRequest, QueryResult]

  //------------------------------------------------------------
  // Initialize contract.
  // This is executed while the contract instance is created
  //------------------------------------------------------------
  override def init(d: SEContractData)(implicit ctx: ContractContext): State =
    // The initial map is kept as given; lookups use its keys, while later updates key by share.id.
    SEContractState(d.shares)

  //------------------------------------------------------------
  // Event handlers.
  // Process input events and return the updated state.
  //------------------------------------------------------------
  override def onEvent(state: SEContractState, event: ContractEvent)(implicit ctx: ContractContext): State =
    event match {
      case ShareEvent(UpdateShare(share)) => saveData(state, share)
      // Unrecognised input events are logged and leave the state unchanged.
      case _                              => ignore(state, event)
    }

  //------------------------------------------------------------
  // Query handler.
  // React to queries and send back an answer. The state is left
  // unmodified.
  //------------------------------------------------------------
  override def onQueryEvent(state: SEContractState, event: ContractEvent)(implicit ctx: ContractEventContext): Data =
    event match {
      case ShareQuery(GetSharePrice(sid))   => price(state, sid)
      case ShareQuery(GetShareHolders(sid)) => holders(state, sid)
      case _ =>
        logger.warn(s"Ignore event = $event, status = $state")
        // Other queries fall back to the template's default handling after the warning.
        super.onQueryEvent(state, event)
    }

  //------------------------------------------------------------
  // Business logic
  //------------------------------------------------------------
  private def saveData(st: SEContractState, share: Share): State = {
    // Adding to the map with an existing id overwrites that share; a new id adds one.
    st.copy(shares = st.shares + (share.id -> share))
  }

  private def price(st: SEContractState, sid: Long)(implicit ctx: ContractEventContext): Data = {
    // An unknown id yields ShareNotFoundResult instead of failing.
    ShareQuery.replyData(
      st.shares.get(sid).fold[QueryResult](ShareNotFoundResult(sid))(share => SharePriceResult(sid, share.price)))
  }

  private def holders(st: SEContractState, sid: Long)(implicit ctx: ContractEventContext): Data = {
    // Each map entry becomes one ShareHolder; quantities are copied unchanged.
    ShareQuery.replyData(
      st.shares.get(sid).fold[QueryResult](ShareNotFoundResult(sid))(
        share => ShareHoldersResult(sid, share.holders.map{ case (address, qty) => ShareHolder(address, qty) }.toArray)))
  }

  private def ignore[T <: ContractEvent](state: SEContractState, event: T)(implicit ctx: ContractContext) = {
    logger.warn(s"Ignore event = $event, status = $state")
    state
  }
}
