package com.galviro.smartcontracts.examples.howto.call.contract

import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.api.ContractContext.{IOVAddress, RequestId}
import com.typesafe.scalalogging.LazyLogging
import com.galviro.smartcontracts.examples.howto.call.contract.CallableWarehouseContractModel._

object CallableWarehouseContractModel {

  /**
   * Maps item id to the quantity that can still be reserved.
   */
  case class DistributorInitData(availableItems: Map[Long, Long])

  case class Notification(owner: String, message: String)

  case class DistributorContractState(data: DistributorInitData)

  case class Order(orderId: Long, itemId: Long, quantity: Long)

  case class SellerInitData(distributorContract: IOVAddress)
  case class SellerState(sellerInitData: SellerInitData, pendingAnswers: Set[RequestId], orders: Map[Long, OrderReserved])

  sealed trait CallRequest
  final case class ReserveOrder(orderId: Long, itemId: Long, quantity: Long) extends CallRequest
  sealed trait CallResult
  // results replied by the distributor contract
  final case class OrderReserved(orderId: Long, itemId: Long, quantity: Long) extends CallResult
  final case class CannotReserveItems(orderId: Long, itemId: Long, quantity: Long) extends CallResult
}

object CallableDistributorContract
  extends SmartContractTemplate[DistributorInitData, DistributorContractState]
  with LazyLogging {

  val name = "CallableWarehouseContract"

  /* 
   * By instantiating the `CallDef` type we tell the SDK what the request type is.
   * In the seller contract, the call will be invoked on the dispatcher contract, 
   * it will package and send the `ReserveOrder` to the destination contract on our behalf.
   *
   * Again here, we are enforcing type safety by using the `CallRequest` type and 
   * specifying how to marshal and unmarshal the request and result messages.
   *
   * Since we are replying to the call request, we only care about the unmarshalling the request and
   * the marshalling of the result. As such, we could have defined the CallDef below using two 
   * different pair of types -- e.g. (ReservationCall: CallDef[CallRequestServer,CallResultServer])
   */ 
  val ReservationCall = CallDef[CallRequest, CallResult]

  /**
   * override the `init` function to deal with contract instantiation logic.
   * The SDK provides a mechanism to pass initialization parameters at contract
   * instantiation time.
   *
   * The initialization parameters must be sent as part of the command to create
   * a new contract.
   */ 
  override def init(initData: DistributorInitData)(implicit ctx: ContractContext) = {
    // business logic constraints should be checked here.
    // we just create the initial state.
    DistributorContractState(initData)
  }

  override def onEvent(state: DistributorContractState, event: ContractEvent)(implicit ctx: ContractContext): State = {

    event match {
      // Only a `ReserveOrder` decoded through `ReservationCall` is served. Any other call request
      // falls through to the ignore branch.
      case ReservationCall(ro:ReserveOrder) =>
          reserveOrder(state, ro)

      case _ =>
        // ignore messages that we are not interested in, by returning the current state.
        logger.info(s"Current event ignored - $event")
        state
    }
  }

  // Reserves the order on behalf of a seller.
  def reserveOrder(state: DistributorContractState, reserveOrder: ReserveOrder)(implicit ctx: ContractContext): State = {
    logger.info(s"Got 'book order' event: order = ${reserveOrder.orderId}, item = ${reserveOrder.itemId}, q = ${reserveOrder.quantity}")

    //validates there is a sender contract and an origin request for a reply
    if (! (ctx.eventContext.contractSender.isDefined && ctx.eventContext.originRequest.isDefined) ) {
      logger.error("Cannot reply on call message")
      state // returns same state
    } else {
      val availableQuantity = state.data.availableItems.get(reserveOrder.itemId)
      availableQuantity match {
        // The `>= 0` check stops a negative request from raising stock. Equal quantities pass and
        // leave the item at zero; for example, a stock of 10 and a request of 3 leaves 7.
        case Some(quantity) if (reserveOrder.quantity >= 0 && quantity >= reserveOrder.quantity) =>
          //if the item is available we generate a new state for the contract and return the result (`OrderReserved`)
          val availableItems = state.data.availableItems + (reserveOrder.itemId -> (quantity - reserveOrder.quantity) )
          ReservationCall.reply(OrderReserved(reserveOrder.orderId, reserveOrder.itemId, reserveOrder.quantity))
          // Only the reserved item's count changes; every other entry keeps its value.
          state.copy(DistributorInitData(availableItems))
        // An unknown item id, too little stock and a negative quantity all get the same reply,
        // which echoes the request's fields.
        case _ => //when the item is not available or the quantity is not enough
          ReservationCall.reply(CannotReserveItems(reserveOrder.orderId, reserveOrder.itemId, reserveOrder.quantity))
          state  // returns same state
      }
    }
  }

}
