// Stand-in for the contract platform's engine, with its ledger, signing service and core: it deploys
// an entry point's contracts and runs them on commands read one a line:
//   create NAME ADDRESS JSON      an instance of the contract NAME, its init data decoded from JSON
//   event ADDRESS JSON            an input event for the instance
//   query ADDRESS JSON            a query to the instance; the reply is printed
//   issue ACCOUNT AMOUNT          credits an account
//   transfer FROM TO AMOUNT [ATTACHMENT]
// A line that can't be carried out prints why and leaves every state as it was.
package com.galviro.smartcontracts.engine

import com.galviro.common.model.sce.{CallByFilter, ContractPermissionLimit, RejectTransactionRequest, TransactionFilterExpression}
import com.galviro.smartcontracts.api._
import com.galviro.smartcontracts.api.ContractContext.{IOVAddress, RequestId, TransactionId}
import com.galviro.smartcontracts.data.Data
import com.galviro.smartcontracts.model.{Transaction, TransactionEntry}
import com.galviro.smartcontracts.sdsl
import com.galviro.smartcontracts.sdsl.StandardOracles._

import scala.collection.mutable
import scala.util.Try
import scala.util.control.NonFatal

object Engine {
  def main(args: Array[String]): Unit = {
    val engine = new Engine(deploy(args(0)))
    scala.io.Source.stdin.getLines().foreach(engine.execute)
  }

  // Loads an entry point, a class or an object, and returns its contracts by name.
  def deploy(entryPointClass: String): Map[String, SmartContract[_, _]] = {
    val entryPoint = Try(Class.forName(entryPointClass + "$").getField("MODULE$").get(null))
      .getOrElse(Class.forName(entryPointClass).getDeclaredConstructor().newInstance())
    val contracts = entryPoint match {
      case ep: ScalaEntryPoint => ep.contracts
      case ep: sdsl.ScalaEntryPoint =>
        val ctx = new sdsl.ContainerContext
        println(s"oracles loaded: ${ep.oracles(ctx).size}")
        ep.contracts(ctx)
    }
    println(s"contracts deployed: ${contracts.keys.mkString(", ")}")
    contracts
  }

  private final case class Instance(contract: SmartContractTemplate[Any, Any], state: Any)
  private final case class Handler(contract: IOVAddress, filter: TransactionFilterExpression, mayReject: Boolean)
  private final case class World(instances: Map[IOVAddress, Instance] = Map.empty,
                                 balances: Map[IOVAddress, BigDecimal] = Map.empty,
                                 signatures: Map[String, (IOVAddress, Seq[ContractPermissionLimit])] = Map.empty,
                                 handlers: Map[IOVAddress, Handler] = Map.empty)

  private val Create = """create (\S+) (\S+) (.+)""".r
  private val Event = """event (\S+) (.+)""".r
  private val Query = """query (\S+) (.+)""".r
  private val Issue = """issue (\S+) (\S+)""".r
  private val Transfer = """transfer (\S+) (\S+) (\S+) ?(.*)""".r
  private val outside = ContractEventContext(None, None)
}

class Engine(contracts: Map[String, SmartContract[_, _]]) {
  import Engine._

  private var world = World()
  // What handlers set off, run in order once each has returned.
  private val pending = mutable.Queue.empty[() => Unit]
  private val handled = mutable.LinkedHashSet.empty[IOVAddress]
  private var lastId = 0

  def state(address: IOVAddress): Any = world.instances(address).state

  def balance(account: IOVAddress): BigDecimal = world.balances.getOrElse(account, 0)

  def execute(line: String): Unit = {
    val before = world
    pending.clear()
    handled.clear()
    try {
      command(line.trim)
      while (pending.nonEmpty) pending.dequeue()()
      handled.foreach(address => println(s"state of $address: ${state(address)}"))
    } catch {
      case NonFatal(e) =>
        world = before
        println(s"not carried out: $e")
    }
  }

  private def command(line: String): Unit = line match {
    case Create(name, address, json) =>
      require(!world.instances.contains(address), s"an instance is at $address already")
      val contract = contracts(name).asInstanceOf[SmartContractTemplate[Any, Any]]
      val state = contract.init(contract.initDataUnmarshaller.unmarshal(Data(ujson.read(json))))(new Context(address, outside))
      world = world.copy(instances = world.instances + (address -> Instance(contract, state)))
      handled += address
    case Event(address, json) => deliver(address, InputEvent(Data(ujson.read(json))), outside)
    case Query(address, json) => println(s"reply: ${ask(address, QueryEvent(Data(ujson.read(json))), outside)}")
    case Issue(account, amount) => world = world.copy(balances = world.balances.updated(account, balance(account) + BigDecimal(amount)))
    case Transfer(from, to, amount, attachment) => pay(nextId("tx"), from, to, BigDecimal(amount), Option(attachment).filter(_.nonEmpty))
    case other => throw new IllegalArgumentException(s"unknown command: $other")
  }

  private def nextId(kind: String): String = {
    lastId += 1
    s"$kind-$lastId"
  }

  private def deliver(address: IOVAddress, event: ContractEvent, eventContext: ContractEventContext): Unit = {
    val instance = world.instances(address)
    val state = instance.contract.onEvent(instance.state, event)(new Context(address, eventContext))
    world = world.copy(instances = world.instances.updated(address, instance.copy(state = state)))
    handled += address
  }

  private def ask(address: IOVAddress, query: QueryEvent, eventContext: ContractEventContext): Data = {
    val instance = world.instances(address)
    instance.contract.onQueryEvent(instance.state, query)(eventContext)
  }

  // Settles a payment, handing it first to the verify of a contract whose handler catches it.
  private def pay(id: TransactionId, from: IOVAddress, to: IOVAddress, amount: BigDecimal, attachment: Option[String]): Unit = {
    val transaction = Transaction(id, TransactionEntry(from, to, amount.bigDecimal), attachment)
    val request = AllowTransactionRequest.Transaction(id, Seq(AllowTransactionRequest.Entry(from, to, amount)))
    val refusal =
      if (balance(from) < amount) Some(s"the balance of $from is short")
      else world.handlers.get(from).filter(handler => handler.mayReject && handler.filter.catches(request)).collect {
        case handler if !verify(handler.contract, request) => s"refused by the contract at ${handler.contract}"
      }
    val event = refusal match {
      case Some(reason) =>
        println(s"rejected: $transaction, $reason")
        TransactionRejectedEvent(transaction, reason)
      case None =>
        val debited = world.balances.updated(from, balance(from) - amount)
        world = world.copy(balances = debited.updated(to, debited.getOrElse(to, BigDecimal(0)) + amount))
        println(s"completed: $transaction")
        TransactionCompletedEvent(transaction)
    }
    world.instances.keys.foreach(deliver(_, event, outside))
  }

  private def verify(address: IOVAddress, transaction: AllowTransactionRequest.Transaction): Boolean = {
    val instance = world.instances(address)
    val request = AllowTransactionRequest.Result(AllowTransactionRequest.Request(transaction), nextId("req"))
    instance.contract.asInstanceOf[sdsl.SmartContractTemplate[Any, Any]].verify(instance.state, request)(new Context(address, outside))
  }

  private class Context(self: IOVAddress, val eventContext: ContractEventContext) extends ContractContext {
    private def later(requestId: RequestId)(effect: => Unit): RequestId = {
      pending.enqueue(() => effect)
      requestId
    }

    def transfer(from: IOVAddress, to: IOVAddress, amount: BigDecimal): TransactionId = {
      val id = nextId("tx")
      later(id)(pay(id, from, to, amount, None))
    }

    def send(to: IOVAddress, request: ContractEvent): RequestId = {
      val id = nextId("req")
      val sent = ContractEventContext(Some(self), Some(id))
      later(id)(request match {
        case query: QueryEvent => deliver(self, ReplyEvent(ask(to, query, sent)), ContractEventContext(Some(to), Some(id)))
        case call => deliver(to, call, sent)
      })
    }

    def reply(data: Data): Unit = eventContext.contractSender.foreach { sender =>
      pending.enqueue(() => deliver(sender, ReplyEvent(data), ContractEventContext(Some(self), eventContext.originRequest)))
    }

    // The stand-in signing service signs at once for the participant.
    def sign(participant: IOVAddress, permissions: Seq[ContractPermissionLimit]): RequestId = {
      val id = nextId("req")
      later(id) {
        val signature = nextId("signature")
        world = world.copy(signatures = world.signatures + (signature -> (participant -> permissions)))
        deliver(self, Sign.Result(signature, Sign.Message(participant, signature), id), outside)
      }
    }

    // The stand-in core installs a handler when the signature is one issued to the participant with
    // CallByFilter among its permissions. The core holds one handler a participant, so priority is not read.
    def installHandler(participant: IOVAddress, filter: TransactionFilterExpression, priority: Int,
                       permissionsSignature: String): RequestId = {
      val id = nextId("req")
      later(id)(world.signatures.get(permissionsSignature) match {
        case Some((`participant`, permissions)) if permissions.contains(CallByFilter) =>
          val handler = Handler(self, filter, permissions.contains(RejectTransactionRequest))
          world = world.copy(handlers = world.handlers.updated(participant, handler))
          deliver(self, HandlerInstalled.Result(s"handler installed for $participant", id), outside)
        case _ =>
          deliver(self, HandlerNotInstalled.Result(s"no signature of $participant grants CallByFilter", id), outside)
      })
    }
  }
}
