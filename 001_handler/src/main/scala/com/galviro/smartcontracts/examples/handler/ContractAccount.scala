/*
 * Requests signatures from both the customer and the developer at init, then reacts to each
 * signature result by installing the shared amount filter for the participant who signed. Handler
 * install outcomes and every other event are only logged, and the state is returned unchanged.
 * verify decides allow requests by checking entry amounts.
 */
package com.galviro.smartcontracts.examples.handler

import com.galviro.smartcontracts.sdsl._
import com.galviro.smartcontracts.sdsl.StandardOracles._
import com.galviro.smartcontracts.types._
import com.galviro.smartcontracts.model.oracle.StandardEventMarshaller._
import com.galviro.common.model.sce._
import com.galviro.common.model.sce.TransactionFilterExpression.AmountExpression
import com.typesafe.scalalogging.LazyLogging

import scala.math.BigDecimal.int2bigDecimal

case class ContractData(customer: Address,
                        developer: Address)

case class ContractState(initData: ContractData)

// Installs an amount filter for both parties once they have signed,
// and only allows transactions whose entries all stay below 20.
object ContractAccount extends SmartContractTemplate[ContractData, ContractState] with LazyLogging {

  val name = "ContractAccount"

  override def init(data: InitData)(implicit ctx: ContractContext): State = {
    sign(data.customer, Seq(CallByFilter, RejectTransactionRequest))
    sign(data.developer, Seq(CallByFilter, RejectTransactionRequest))
    ContractState(data)
  }

  /**
   * Built once and reused by every installHandler call in onEvent.
   */
  val filter = AmountExpression(50, 1, TransactionFilterExpression.LessOrEqual)

  override def onEvent(state: State, event: ContractEvent)(implicit ctx: ContractContext): State = event match {
    case res@Sign.Result(signature, msg, _) =>
      // Uses the participant and permissions signature carried in the sign result, so each party
      // gets its own handler.
      ctx.installHandler(msg.participant, filter, 1, msg.permissionsSignature)
      state

    case res@HandlerInstalled.Result(reason, _) =>
      logger.info("HandlerInstalled - {}", res)
      state

    case res@HandlerNotInstalled.Result(reason, _) =>
      logger.info("Not Installed handler - {}", res)
      state
    
    case somethingIgnored =>
      logger.info("Current event ignored - {}", somethingIgnored)
      state
  }

  override def verify(state: State, event: ContractEvent)(implicit ctx: ContractContext): Boolean = event match {
    case AllowTransactionRequest.Result(request, _) =>
      logger.info("Received Allowed Transaction Request")
      // Entries of 5 and 19 pass, but 5 and 20 fail; an empty entry list passes because forall on
      // empty is true.
      request.transaction.entries.forall(_.amount < 20)
  }

  /**
   * Returns the oracle request id, which init discards.
   */
  def sign(address: Address, permissions: Seq[ContractPermissionLimit])(implicit ctx: ContractContext): OracleRequestId =
    ctx.sign(address, permissions)
}
