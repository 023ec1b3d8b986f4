package com.galviro.smartcontracts.examples.howto.attachment

import com.galviro.smartcontracts.api.ContractContext.IOVAddress
import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.model._
import com.typesafe.scalalogging.LazyLogging

class SecondWinContract extends SmartContractTemplate[SecondWinContract.ContractData, SecondWinContract.ContractState] with LazyLogging {
  import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContract.ContractData
  import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContract.ContractState
  import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContractModel._

  override def init(data: InitData)(
    implicit ctx: ContractContext): State =
    ContractState(
      data,
      Map.empty[Int, Transaction],
      0)

  override def onEvent(state: State, event: ContractEvent)(
    implicit ctx: ContractContext): State =
    event match {
      case completed: TransactionCompletedEvent =>
        processTransactionResult(ctx, state, completed.transaction)

      case _: TransactionRejectedEvent =>
        state

      case ev =>
        logger.info("Current event ignored - {}", ev)
        state
    }

  /**
   * A transaction was completed.
   * We check if it is a result of the transfer of cumulated money
   * or reply on our investment.
   *
   * In the first case we just clean up the status. In the second case we save
   * the wining transactions and the amount that was transferred to the
   * cumulative account.
   * When we have received two replies we transfer the sum to the sender of the latest one.
   */
  def processTransactionResult(ctx: ContractContext, state: State, trx: Transaction): State = {
    if (trx.entry.from == state.initData.cumulative) {
      logger.info("Reply for {} come from cumulative account", trx)
      // in this case we just need to clean up the state
      state.copy(cumulativeTransactions = Map.empty, depositSum = 0)
    } else {
      logger.info("Result for {} come from investor's account", trx)
      // at this stage we silently ignore all problems and simply recognise a valid transaction
      trx.attachment match {
        case Some(str) =>
          stringInvestmentMarshaller.fromStringView(str) match {
            case Right(attachment) =>
              val newState = state.copy(
                cumulativeTransactions = state.cumulativeTransactions + (attachment.key -> trx),
                depositSum = state.depositSum + trx.entry.amount)
              if (newState.cumulativeTransactions.size == 2) {
                // here we can transfer our cumulative amount to the second winner.
                newState.cumulativeTransactions.get(attachment.key) match {
                  case Some(tr) =>
                    ctx.transfer(state.initData.cumulative, tr.entry.from, newState.depositSum)
                  case None =>
                    logger.warn("Attachment was not found in state for {}", trx)
                }
              }
              newState
            case Left(_) => state
          }
        case None => state
      }

    }
  }

}

object SecondWinContract {

  val name = "Example_TransactionAttachment-Scala-Contract"

  /**
   * @param cumulative an address of a pre-created account to which investors transfer money
   */
  case class ContractData(cumulative: IOVAddress)

  case class ContractState(
    initData: ContractData,
    cumulativeTransactions: Map[Int, Transaction],
    depositSum: BigDecimal)

}
