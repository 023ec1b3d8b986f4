/*
 * Pays dividends on one share. The contract starts in Operative, and a PayCall moves it to Pay
 * while sending two queries to the stock exchange contract, one for the holders and one for the
 * price. Each answer fills its slot in Pay and removes its request id from the pending set. When
 * the set is empty, doTransactions computes the payout and ends in Payed. A not-found answer, or a
 * missing slot, returns the contract to Operative.
 */
package com.galviro.smartcontracts.examples.howto.query.contract

import com.galviro.smartcontracts.api._
import com.typesafe.scalalogging.LazyLogging

object StockIssuerContract
    extends SmartContractTemplate[StockIssuerModel.SIContractData, StockIssuerModel.SIContractState]
    with LazyLogging {
  import StockIssuerModel._

  def name = "StockIssuerContract"

  val IncomeEvents = InputEventDef[ClientEvent]

  val StockExchange = ContractDef[QueryRequest, QueryResult]

  override def init(cd: SIContractData)(implicit ctx: ContractContext): State = Operative(cd)

  override def onEvent(state: SIContractState, event: ContractEvent)(implicit ctx: ContractContext): State = {
    state match {
      case s: Operative => inOperative(s, event)
      case s: Pay       => inPay(s, event)
      case s: Payed =>
        logger.info(s"[DEMO] Contract is completed")
        s
    }
  }

  def payDividends(st: State)(implicit ctx: ContractContext): State = {
    // Both slots start empty, and the set holds the request ids returned by the two queries, so
    // completion can be detected whatever order the answers arrive in.
    Pay(
      st.cd,
      None,
      None,
      Set(
        StockExchange.query(st.cd.stockExchange, GetShareHolders(st.cd.share.id)),
        StockExchange.query(st.cd.stockExchange, GetSharePrice(st.cd.share.id))
      )
    )
  }

  private def inOperative(state: Operative, event: ContractEvent)(implicit ctx: ContractContext): State = {
    event match {
      case IncomeEvents(PayCall) => payDividends(state)
      case _                     => ignore(state, event)
    }
  }

  /**
   * Incomes:
   *  - Shares
   *  - Share price
   *  - PayCall (fail case)
   *
   **/
  private def inPay(st: Pay, event: ContractEvent)(implicit ctx: ContractContext): State = {
    event match {
      case StockExchange(qr: ShareHoldersResult)  => onShareHoldersQueryResult(st, qr)
      case StockExchange(qr: SharePriceResult)    => onSharePriceQueryResult(st, qr)
      case StockExchange(qr: ShareNotFoundResult) => onFailQueryResult(st, qr)
      // A second PayCall leaves the state as it is, so no duplicate queries are sent while answers
      // are pending.
      case IncomeEvents(PayCall) =>
        logger.error(s"Forbidden pay call event for contract state [Pay]")
        st
      case _ => ignore(st, event)
    }
  }

  private def onShareHoldersQueryResult(st: Pay, qr: ShareHoldersResult)(implicit ctx: ContractContext): State = {
    // If origin is empty, the answer is dropped and the state is kept unchanged.
    origin.fold[State](st) { requestId =>
      val ncs = st.copy(shareHolders = Some(qr.holders), calls = st.calls - requestId)
      // For example, if the price arrives first, one id is left and Pay is returned; the holders
      // answer then empties the set and triggers the payout.
      if (ncs.calls.isEmpty) doTransactions(ncs) else ncs
    }
  }

  private def onSharePriceQueryResult(st: Pay, qr: SharePriceResult)(implicit ctx: ContractContext): State = {
    origin.fold[State](st) { requestId =>
      val ncs = st.copy(sharePrice = Some(qr.price), calls = st.calls - requestId)
      if (ncs.calls.isEmpty) doTransactions(ncs) else ncs
    }
  }

  private def onFailQueryResult(st: Pay, result: ShareNotFoundResult)(implicit ctx: ContractContext): State = {
    logger.warn(s"No shares found for id: ${result.shareId}")
    // Any still-pending answer later reaches Operative, where it is ignored.
    Operative(st.cd)
  }

  private def doTransactions(st: Pay)(implicit ctx: ContractContext): State = {
    (for {
      price   <- st.sharePrice
      holders <- st.shareHolders
    } yield {
      val total = holders.foldLeft(BigDecimal(0)) { (ac, h) =>
        // dividendFee is used as a percentage: 100 shares at price 20 with a fee of 5 give 100 *
        // 20 * 5 * 0.01 = 100.
        val dividend = h.qty * price * st.cd.share.dividendFee * 0.01
        logger.info(s"Dividend transaction: holder = ${h.account}, dividends = $dividend")
        ac + dividend
      }
      logger.info(s"Total dividends = $total")
      Payed(st.cd, total)
    }).getOrElse {
      logger.error(s"Transaction operation was aborted because of invalid state of contract")
      Operative(st.cd)
    }
  }

  private def ignore[T <: ContractEvent](state: State, event: T)(implicit ctx: ContractContext): State = {
    logger.warn(s"Ignore event = $event, status = $state")
    state
  }

}
