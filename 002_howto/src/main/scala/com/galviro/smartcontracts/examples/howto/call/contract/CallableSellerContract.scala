/*
 * Books orders for a seller by calling a distributor contract. An oracle order event sends a
 * reservation call whose request id is kept in pendingAnswers. The distributor's reply is matched
 * to that id through the event's origin request. A reservation clears the id and records the
 * order, while a refusal only clears the id.
 */
package com.galviro.smartcontracts.examples.howto.call.contract

import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.examples.howto.call.contract.CallableWarehouseContractModel._
import com.typesafe.scalalogging.LazyLogging

object CallableSellerContract extends SmartContractTemplate[SellerInitData, SellerState] with LazyLogging {

  val name: String = "CallableSellerContract"

  val InformationExchange =
    ContractDef[CallRequest, CallResult]()

  val OracleBookOrder = InputEventDef[Order]

  /**
   * A new seller starts with no outstanding calls and no reserved orders.
   */
  override def init(initData: SellerInitData)(implicit ctx: ContractContext): SellerState =
    SellerState(sellerInitData = initData, pendingAnswers = Set.empty, orders = Map.empty)

  override def onEvent(state: SellerState, event: ContractEvent)(implicit ctx: ContractContext): State =
    event match {
      case OracleBookOrder(order: Order) => processOracleReservation(state, order)

      case InformationExchange(reserved: OrderReserved) =>
        processReservationResult(state, reserved)

      case InformationExchange(_: CannotReserveItems) =>
        // The reservation was refused: the request is no longer pending
        ctx.eventContext.originRequest match {
          case Some(requestId) => state.copy(pendingAnswers = state.pendingAnswers - requestId)
          case None => state
        }

      // Any other event, including call results of other types, is logged and leaves state
      // unchanged.
      case other =>
        logger.info("Current event ignored - {}", other)
        state
    }

  def processOracleReservation(state: SellerState, order: Order)(implicit ctx: ContractContext): State = {
    logger.info("Got 'book order' event: order = {}, item = {}, q = {}", order.orderId, order.itemId, order.quantity)
    // The call yields a request id, kept so the later reply can be paired with it.
    val reserveId = InformationExchange.call(state.sellerInitData.distributorContract, ReserveOrder(order.orderId, order.itemId, order.quantity))
    state.copy(pendingAnswers = state.pendingAnswers + reserveId)
  }

  def processReservationResult(state: SellerState, order: OrderReserved)(implicit ctx: ContractContext): State = {
    logger.info("Got reserved reply event = {}, item = {}, q = {}", order.orderId, order.itemId, order.quantity)

    ctx.eventContext.originRequest match {
      // A repeated orderId replaces the earlier entry in orders. Without an origin request, the
      // reply is dropped and nothing is recorded.
      case Some(requestId) => state.copy(pendingAnswers = state.pendingAnswers - requestId, orders = state.orders + (order.orderId -> order))
      case None => state
    }
  }
}
