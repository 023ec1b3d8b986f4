package com.galviro.smartcontracts.examples.howto.transaction

import com.galviro.smartcontracts.api.ContractContext.{IOVAddress, TransactionId}
import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.data.{Data, EmptyData}
import com.galviro.smartcontracts.data.marshaller.{DataMarshaller, DataUnmarshaller}
import com.galviro.smartcontracts.model.Transaction
import com.typesafe.scalalogging.LazyLogging

object SCE2CoreTransactionContractModel {

  /**
   *  Data that is required for instantiating the contract
   */
  final case class ContractData(contractAccount: IOVAddress)

  /**
   * Transaction order data
   */
  final case class TransactionOrder(to: IOVAddress, amount: BigDecimal)

  /**
   *  State definition of the contract
   */
  final case class ContractState(contractAccount: IOVAddress,
                                 signature: String,
                                 transactions: Map[TransactionId, TransactionOrder] = Map.empty,
                                 totalAmount: BigDecimal = 0)

  /**
   * Query Definitions
   */
  case object QueryTotalAmount
  final case class TotalAmountReply(totalAmount: BigDecimal)

}

/**
 * Example '''SmartContract''' that demonstrates how to instantiate a transaction and how to handle transaction events.
 */
object SCE2CoreTransactionContract extends SmartContractTemplate[SCE2CoreTransactionContractModel.ContractData, SCE2CoreTransactionContractModel.ContractState] with LazyLogging {

  import SCE2CoreTransactionContractModel._

  /**
   * Name of the contract.
   */
  val name = "Transaction-from-contract-Scala-example"

  /**
   * Defines where to find the Unmarshaller for the event data defined with this event.
   */
  import DataUnmarshaller.labeledGenericUnmarshallerHL

  /**
   * Incoming event definitions:
   * - TransactionOrder
   */
  val TransactionOrder = InputEventDef[TransactionOrder]

  /**
   *  Incoming queries
   */
  import DataMarshaller.labeledGenericMarshallerHL

  val StateQuery = QueryDef[QueryTotalAmount.type, TotalAmountReply]

  /**
   * Defines how the instance is to initialized when it is created.
   * For this example the signature is set to "PermissionToken"
   */
  override def init(initData: ContractData)(implicit ctx: ContractContext): ContractState = ContractState(
    contractAccount = initData.contractAccount,
    signature = "PermissionToken"
  )

  /**
   * Defines how incoming events are to be handled.
   *
   */
  override def onEvent(state: ContractState, event: ContractEvent)(implicit ctx: ContractContext): State =
    event match {
      case TransactionOrder(order)                  => processOrder(state, order)
      case TransactionCompletedEvent(trx)           => processTransactionResult(state, trx)
      // Binds the whole event because both its transaction id and its reason are needed.
      case error: TransactionRejectedEvent          => processTransactionError(state, error)
      // Any other event leaves the state unchanged and is only logged.
      case _                                        => ignore(state, event)
    }

  /**
   * The id returned by transfer becomes the key that completion and rejection events are looked up
   * by. The order adds nothing to totalAmount until its completion arrives.
   */
  def processOrder(state: State, order: TransactionOrder)(implicit ctx: ContractContext): State = {

    // Send the transaction
    val transactionId = ctx.transfer(state.contractAccount, order.to, order.amount)

    logger.info(s"Send transaction $transactionId for order: $order")

    // Update state
    state.copy(transactions = state.transactions + (transactionId -> order))
  }

  def processTransactionResult(state: State, trx: Transaction)(implicit ctx: ContractContext): State = {
    // Update state on incoming transaction result event
    state.transactions.get(trx.id) match {
      case Some(order) =>
        logger.info(s"Success transaction: $order")
        // Counts the amount of the completed transaction, not the order's, and only for ids still
        // pending. Removing the id means a repeated completion finds nothing and is not counted
        // twice: pending {t1 -> 5}, total 0 becomes pending {}, total 5.
        state.copy(transactions = state.transactions - trx.id, totalAmount = state.totalAmount + trx.entry.amount)
      // Results for ids not in the pending map, such as repeats or already settled ones, leave the
      // state unchanged.
      case None =>
        logger.error(s"Unknown successful transaction result, transaction = $trx")
        state
    }
  }

  def processTransactionError(state: State, tr: TransactionRejectedEvent)(implicit ctx: ContractContext): State = {
    // Cleanup state on transaction error
    state.transactions.get(tr.transaction.id) match {
      case Some(order) =>
        logger.info(s"Fail transaction: $order, reason=${tr.reason}")
        // A rejected order is only dropped from the pending map, so totalAmount stays unchanged.
        state.copy(transactions = state.transactions - tr.transaction.id)
      case None =>
        logger.error(s"Unknown fail transaction result, mt = $tr")
        state
    }
  }

  /**
   * Defines how queries are to be handled.
   *
   */
  override def onQueryEvent(state: State, event: ContractEvent)(implicit ctx: ContractEventContext): Data = {
    event match {
      case StateQuery(QueryTotalAmount) => StateQuery.replyData(TotalAmountReply(state.totalAmount))
      // Queries other than QueryTotalAmount reply with EmptyData.
      case _                            => EmptyData
    }
  }

  private def ignore[T <: ContractEvent](state: State, event: T)(implicit ctx: ContractContext): State = {
    logger.warn(s"Ignore event = $event")
    state
  }

}
