/*
 * Runs a two-player rock-scissors-paper game as a contract whose state holds the contract address
 * and the pending bets. Only completed transactions sent to that address count, and each must
 * carry a choice parsed from its attachment. The first valid bet waits in state. The second
 * settles the round: the winner receives both stakes, or a tie refunds each player. Transfers
 * addressed to the contract without a readable choice are refunded and leave state unchanged.
 */
package com.galviro.smartcontracts.examples.howto.apidoc

import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.examples.howto.apidoc.RockScissorsPaperScalaModel._
import com.galviro.smartcontracts.model._
import com.typesafe.scalalogging.LazyLogging

import scala.util.control.NonFatal

object RockScissorsPaperScalaContract
  extends SmartContractTemplate[ContractData, ContractState] with LazyLogging {

  override type State = ContractState

  val name = "API-DOC_RockScissorsPaper-Scala-Contract"

  override def init(initData: ContractData)(implicit ctx: ContractContext): ContractState = {
    ContractState(initData.contractAddress)
  }

  override def onEvent(state: ContractState, event: ContractEvent)(implicit ctx: ContractContext): State = {
    event match {
      case completed: TransactionCompletedEvent => processTransaction(state, completed.transaction)
      case _ => ignore(state, event)
    }
  }

  def processTransaction(state: State, trx: Transaction)(implicit ctx: ContractContext): State = {
    var newState = state
    // Transactions not addressed to the contract leave state untouched, with no transfer.
    if (trx.entry.to == state.contractAddress) {
      rspFromAttachment(trx.attachment) match {
        case Some(rsp) =>
          val newBets = state.bets :+ Bet(trx.entry.from, BigDecimal(trx.entry.amount), rsp)
          newBets match {
            // A second pending bet completes the round, so it is settled at once.
            case bet1 :: bet2 :: Nil => {
              winner(bet1, bet2) match {
                case None => {
                  // return money back
                  ctx.transfer(state.contractAddress, bet1.player, bet1.amount)
                  ctx.transfer(state.contractAddress, bet2.player, bet2.amount)
                }
                case Some(winAddress) => {
                  ctx.transfer(state.contractAddress, winAddress, bet1.amount + bet2.amount)
                }
              }
              // Dropping both settled bets leaves the pending list empty for the next round.
              newState = state.copy(bets = newBets.tail.tail)
            }
            // A lone bet is kept until an opponent arrives.
            case _ =>
              newState = state.copy(bets = newBets)
          }
        case None =>
          logger.warn("Player must do choose for betting, return money {}, tr = " + trx)
          // The whole amount goes back to the sender, and no bet is recorded.
          ctx.transfer(state.contractAddress, trx.entry.from, trx.entry.amount)
      }
    }

    newState
  }

  def winner(bet1: Bet, bet2: Bet) = {
    import RSPKind._

    if (bet1.rsp == bet2.rsp) {
      // even
      None
    } else {
      bet1.rsp match {
        case ROCK =>
          // ROCK against SCISSORS gives the first player; ROCK against PAPER gives the second.
          if (bet2.rsp != PAPER) Some(bet1.player) else Some(bet2.player)
        case SCISSORS =>
          if (bet2.rsp != ROCK) Some(bet1.player) else Some(bet2.player)
        case PAPER =>
          if (bet2.rsp != SCISSORS) Some(bet1.player) else Some(bet2.player)
      }
    }
  }


  /**
   * Returns None when there is no attachment, when the marshaller reports Left, or when it throws
   * a non-fatal exception.
   */
  def rspFromAttachment(attachment: Option[String]): Option[RSP] = {
    attachment.flatMap(a => {
      try {
        attachmentMarshaller.fromStringView(a) match {
          case Right(rsp) => Some(rsp)
          case Left(_) => None
        }
      } catch {
        case NonFatal(e) => {
          logger.warn("Incorrect attachment = {}, e = {}", attachment, e)
          None
        }
      }
    })
  }

  private def ignore[T <: ContractEvent](state: State, event: T)(implicit ctx: ContractContext): State = {
    logger.warn("Ignore event = {}", event)
    state
  }
}
