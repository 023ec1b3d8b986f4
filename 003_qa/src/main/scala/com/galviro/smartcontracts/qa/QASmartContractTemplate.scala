/*
 * Keeps a contract state made of an account address taken from the init data and a count of update
 * events. init starts the count at zero. onEvent adds one for each event that the update
 * definition matches, and logs and returns the state unchanged for any other event. onQueryEvent
 * answers the two queries from the state without changing it.
 */
package com.galviro.smartcontracts.qa

import com.galviro.smartcontracts.api.{ContractContext, ContractEvent, ContractEventContext, InputEventDef, QueryDef, SmartContractTemplate}
import com.galviro.smartcontracts.data.Data

final case class ContractInitData(contractAccountAddress: String)
final case class ContractState(contractAccountAddress: String, requestsTotal: Int)

sealed trait QueryInput
sealed trait QueryOutput

sealed trait UpdateEventInput
case object UpdateEvent extends UpdateEventInput

case object QueryContractAccount extends QueryInput
case object QueryUpdates extends QueryInput

final case class QueryContractAccountResult(address: String) extends QueryOutput
final case class QueryUpdatesResult(quantity: Int) extends QueryOutput

object QASmartContractAPITemplate extends SmartContractTemplate[ContractInitData, ContractState] {

  val name = "QA-SmartContract-API-SingleContractTemplate"

  /**
   * Used in onEvent as an extractor, so only events of this input type reach the counting case.
   */
  val updateEvents = InputEventDef[UpdateEventInput]
  val queries = QueryDef[QueryInput, QueryOutput]

  override def init(initData: InitData)(implicit ctx: ContractContext): ContractState = {
    ContractState(contractAccountAddress = initData.contractAccountAddress, requestsTotal = 0)
  }

  override def onEvent(state: State, event: ContractEvent)
                      (implicit ctx: ContractContext): State = event match {
    // Each matched update raises requestsTotal by one, so after three updates QueryUpdates replies
    // with quantity 3.
    case updateEvents(event) => state.copy(requestsTotal = state.requestsTotal + 1)
    case unknown => println(s"WARNING: ignored event: $unknown"); state
  }

  override def onQueryEvent(state: State, event: ContractEvent)
                           (implicit ctx: ContractEventContext): Data = event match {
    // Each query object maps to its own result type, which replyData wraps as Data.
    case queries(QueryContractAccount) => queries.replyData(QueryContractAccountResult(state.contractAccountAddress))
    case queries(QueryUpdates) => queries.replyData(QueryUpdatesResult(state.requestsTotal))
  }
}
