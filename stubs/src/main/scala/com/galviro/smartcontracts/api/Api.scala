// Stand-in for the contract platform's SDK: what a contract is, what reaches it and what it can do.
package com.galviro.smartcontracts.api

import com.galviro.common.model.sce.{ContractPermissionLimit, TransactionFilterExpression}
import com.galviro.smartcontracts.api.ContractContext.{IOVAddress, RequestId, TransactionId}
import com.galviro.smartcontracts.data.{Data, EmptyData}
import com.galviro.smartcontracts.data.marshaller.{DataMarshaller, DataUnmarshaller}
import com.galviro.smartcontracts.model.Transaction

import scala.util.Try

class Iov42EntryPoint extends scala.annotation.StaticAnnotation

trait ScalaEntryPoint {
  def contracts: Map[String, SmartContract[_, _]]
}

trait SmartContract[D, S]

abstract class SmartContractTemplate[D, S](implicit val initDataUnmarshaller: DataUnmarshaller[D])
  extends SmartContract[D, S] {
  type InitData = D
  type State = S

  def init(data: InitData)(implicit ctx: ContractContext): State

  def onEvent(state: State, event: ContractEvent)(implicit ctx: ContractContext): State

  def onQueryEvent(state: State, event: ContractEvent)(implicit ctx: ContractEventContext): Data = EmptyData

  // The request that the current event answers.
  def origin(implicit ctx: ContractContext): Option[RequestId] = ctx.eventContext.originRequest
}

// Handed to a contract by the engine for each event it handles.
trait ContractContext {
  def eventContext: ContractEventContext

  def transfer(from: IOVAddress, to: IOVAddress, amount: BigDecimal): TransactionId

  // A CallEvent or QueryEvent to the contract at `to`; the answer comes back as a ReplyEvent.
  def send(to: IOVAddress, request: ContractEvent): RequestId

  // Answers the call that the current event is.
  def reply(data: Data): Unit

  def sign(participant: IOVAddress, permissions: Seq[ContractPermissionLimit]): RequestId

  def installHandler(participant: IOVAddress, filter: TransactionFilterExpression, priority: Int,
                     permissionsSignature: String): RequestId
}

object ContractContext {
  type IOVAddress = String
  type RequestId = String
  type TransactionId = String
}

final case class ContractEventContext(contractSender: Option[IOVAddress], originRequest: Option[RequestId])

trait ContractEvent
final case class TransactionCompletedEvent(transaction: Transaction) extends ContractEvent
final case class TransactionRejectedEvent(transaction: Transaction, reason: String) extends ContractEvent
sealed trait DataEvent extends ContractEvent { def data: Data }
final case class InputEvent(data: Data) extends DataEvent
final case class CallEvent(data: Data) extends DataEvent
final case class QueryEvent(data: Data) extends DataEvent
final case class ReplyEvent(data: Data) extends DataEvent

// Matches an event of the given kind whose data is a T.
abstract class EventDef[T](kind: Class[_ <: DataEvent])(implicit unmarshaller: DataUnmarshaller[T]) {
  def unapply(event: ContractEvent): Option[T] = event match {
    case e: DataEvent if kind.isInstance(e) => Try(unmarshaller.unmarshal(e.data)).toOption
    case _ => None
  }
}

class InputEventDef[T: DataUnmarshaller] extends EventDef[T](classOf[InputEvent])

object InputEventDef {
  def apply[T: DataUnmarshaller](): InputEventDef[T] = new InputEventDef[T]
}

class QueryDef[Q: DataUnmarshaller, R](implicit result: DataMarshaller[R]) extends EventDef[Q](classOf[QueryEvent]) {
  def replyData(reply: R): Data = result.marshal(reply)
}

object QueryDef {
  def apply[Q: DataUnmarshaller, R: DataMarshaller](): QueryDef[Q, R] = new QueryDef[Q, R]
}

class CallDef[Req: DataUnmarshaller, Res](implicit result: DataMarshaller[Res]) extends EventDef[Req](classOf[CallEvent]) {
  def reply(res: Res)(implicit ctx: ContractContext): Unit = ctx.reply(result.marshal(res))
}

object CallDef {
  def apply[Req: DataUnmarshaller, Res: DataMarshaller](): CallDef[Req, Res] = new CallDef[Req, Res]
}

// Calls or queries another contract; unapply reads its answers.
class ContractDef[Req, Res: DataUnmarshaller](implicit request: DataMarshaller[Req]) extends EventDef[Res](classOf[ReplyEvent]) {
  def call(to: IOVAddress, req: Req)(implicit ctx: ContractContext): RequestId = ctx.send(to, CallEvent(request.marshal(req)))

  def query(to: IOVAddress, req: Req)(implicit ctx: ContractContext): RequestId = ctx.send(to, QueryEvent(request.marshal(req)))
}

object ContractDef {
  def apply[Req: DataMarshaller, Res: DataUnmarshaller](): ContractDef[Req, Res] = new ContractDef[Req, Res]
}
