/*
 * Checks the QA template contract: deploy gives it under its name, each UpdateEvent input raises a
 * count that QueryUpdates reports, QueryContractAccount returns the address given at create, and a
 * Refresh event is not counted.
 */
package com.galviro.smartcontracts.qa

import com.galviro.smartcontracts.engine.Engine
import org.junit.Assert._
import org.junit.Test

class QASmartContractAPITemplateTest {
  /**
   * The entry point is named by a string rather than classOf, so a renamed class fails here only
   * at run time, when deploy can't find it.
   */
  private val contracts = Engine.deploy("com.galviro.smartcontracts.qa.QASingleContractTemplateEntryPoint")
  private val engine = new Engine(contracts)
  engine.execute(s"""create ${QASmartContractAPITemplate.name} qa {"contractAccountAddress":"acc"}""")

  private def reply(query: String): String = {
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(engine.execute(s"query qa $query"))
    out.toString.trim
  }

  @Test def deployExposesTheTemplateUnderItsName(): Unit =
    assertEquals(Map(QASmartContractAPITemplate.name -> QASmartContractAPITemplate), contracts)

  @Test def updatesAreCountedAndQueriesAnswered(): Unit = {
    engine.execute("""event qa {"UpdateEvent":{}}""")
    engine.execute("""event qa {"UpdateEvent":{}}""")
    assertEquals("""reply: {"QueryUpdatesResult":{"quantity":2}}""", reply("""{"QueryUpdates":{}}"""))
    assertEquals("""reply: {"QueryContractAccountResult":{"address":"acc"}}""", reply("""{"QueryContractAccount":{}}"""))
  }

  @Test def otherEventsAreNotCounted(): Unit = {
    engine.execute("""event qa {"Refresh":{}}""")
    assertEquals(ContractState("acc", 0), engine.state("qa"))
  }
}
