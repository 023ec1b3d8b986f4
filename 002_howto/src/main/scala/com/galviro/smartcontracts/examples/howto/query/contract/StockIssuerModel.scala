package com.galviro.smartcontracts.examples.howto.query.contract

import com.galviro.smartcontracts.api.ContractContext

object StockIssuerModel {

  /**
   * dividendFee is read as a percent of the share price paid per share held, so 5 pays 5% of the
   * price for each share.
   */
  final case class Share(id: Long, name: String, dividendFee: BigDecimal)
  final case class ShareHolder(account: ContractContext.IOVAddress, qty: Long)
  final case class Notification(owner: String, message: String)

  //-------------------------------------------------------------------------------------------------------------------
  // Income events
  //-------------------------------------------------------------------------------------------------------------------
  sealed trait IncomeEvent
  /**
   * ClientEvent values arrive as input events; QueryResult values arrive only as answers to a
   * QueryRequest.
   */
  sealed trait ClientEvent extends IncomeEvent
  sealed trait QueryResult extends IncomeEvent

  /**
   * holders is an Array, so == on two results compares the arrays by reference, not by content.
   */
  final case class ShareHoldersResult(shareId: Long, holders: Array[ShareHolder]) extends QueryResult
  final case class ShareNotFoundResult(shareId: Long)                             extends QueryResult
  final case class SharePriceResult(shareId: Long, price: BigDecimal)             extends QueryResult

  case object PayCall extends ClientEvent

  //-------------------------------------------------------------------------------------------------------------------
  // Outcome events
  //-------------------------------------------------------------------------------------------------------------------
  sealed trait OutcomeEvent
  /**
   * Requests are sent to the stock exchange address, which answers with a QueryResult.
   */
  sealed trait QueryRequest                         extends OutcomeEvent
  final case class GetShareHolders(shareId: Long)   extends QueryRequest
  final case class GetSharePrice(shareId: Long)     extends QueryRequest

  //-------------------------------------------------------------------------------------------------------------------
  // Contract data:
  //-------------------------------------------------------------------------------------------------------------------
  final case class SIContractData(
    stockExchange: ContractContext.IOVAddress,
    account: ContractContext.IOVAddress,
    share: Share
  )

  //-------------------------------------------------------------------------------------------------------------------
  // Possible states:
  //  Operative -> Pay -> Operative
  //            -> Payed (End state)
  //-------------------------------------------------------------------------------------------------------------------
  private[contract] sealed trait SIContractState { def cd: SIContractData }

  /**
   * In this state contract is waiting for client events
   * In this state contract accepts only specific list of Commands:
   *  - PayCall -- put contract to Pay state
   **/
  private[contract] final case class Operative(cd: SIContractData) extends SIContractState

  /**
   * Pay dividends to share holders transitional state:
   * Input data:
   *   -- holders of shares
   *   -- share price
   **/
  private[contract] final case class Pay(
    cd: SIContractData,
    sharePrice: Option[BigDecimal],
    shareHolders: Option[Array[ShareHolder]],
    calls: Set[ContractContext.RequestId] = Set.empty
  ) extends SIContractState

  /**
   * Contract is completed - dividends were paid, transfers completed
   **/
  private[contract] final case class Payed(cd: SIContractData, dividendsTotal: BigDecimal) extends SIContractState

}
