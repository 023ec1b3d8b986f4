package com.galviro.smartcontracts.examples.howto.query.contract

/**
 * Specification of a stock exchange business network.
 *
 * The stock exchange is replaced by an oracle that sends
 * the latest information on the stock.
 *
 * Queries sent to the stock exchange contract return information
 * like the share holders or the current price of a share.
 */
object StockExchangeModel {
  import com.galviro.smartcontracts.api.ContractContext.IOVAddress

  //------------------------------------------------------------
  // The status of the contract that should be remembered.
  //------------------------------------------------------------
  final case class Share(
    id: Long,
    name: String,
    price: BigDecimal,
    holders: Map[IOVAddress, Long] = Map.empty)

  /**
   * One entry of Share.holders flattened for replies: the account and the quantity it holds.
   */
  final case class ShareHolder(account: IOVAddress, qty: Long)

  //------------------------------------------------------------
  // The commands accepted by the contract.
  // Oracle input events and query requests are defined here
  //------------------------------------------------------------
  sealed trait IncomeEvent
  sealed trait OracleEvent extends IncomeEvent
  /**
   * Carries the complete share; the contract stores it under share.id, replacing any earlier entry
   * with that id, holders included, rather than merging them.
   */
  final case class UpdateShare(share: Share) extends OracleEvent

  sealed trait QueryRequest extends IncomeEvent

  final case class GetShareHolders(shareId: Long) extends QueryRequest
  final case class GetSharePrice(shareId: Long) extends QueryRequest

  //------------------------------------------------------------
  // Interactions sent from the contract to the outside world
  //------------------------------------------------------------
  sealed trait OutcomeEvent

  sealed trait QueryResult extends OutcomeEvent
  /**
   * Holder order follows the map's iteration order, so it is not fixed. An empty array means the
   * share exists but has no holders.
   */
  final case class ShareHoldersResult(shareId: Long, holders: Array[ShareHolder]) extends QueryResult
  /**
   * Answer to either query when the id is not in the state.
   */
  final case class ShareNotFoundResult(shareId: Long) extends QueryResult
  final case class SharePriceResult(shareId: Long, price: BigDecimal) extends QueryResult

  //------------------------------------------------------------
  // Public Data access model.
  //------------------------------------------------------------
  // Data the contract instance is initialized with
  final case class SEContractData(shares: Map[Long, Share] = Map.empty)

  //------------------------------------------------------------
  // Private data model.
  //------------------------------------------------------------
  // This is the internal data model
  private[contract] final case class SEContractState(shares: Map[Long, Share] = Map.empty)
}
