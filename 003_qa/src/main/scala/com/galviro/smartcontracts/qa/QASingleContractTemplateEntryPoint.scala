/*
 * Exposes one contract template through this annotated entry point object.
 */
package com.galviro.smartcontracts.qa

import com.galviro.smartcontracts.api._

@Iov42EntryPoint
object QASingleContractTemplateEntryPoint extends ScalaEntryPoint {

  /**
   * The template's own name is the lookup key.
   */
  override def contracts = Map(
    QASmartContractAPITemplate.name -> QASmartContractAPITemplate)
}
