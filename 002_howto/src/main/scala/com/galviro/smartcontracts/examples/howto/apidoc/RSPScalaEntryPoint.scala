/*
 * Supplies a one-entry map binding the name "ScalaRSPContract" to the
 * RockScissorsPaperScalaContract object.
 */
package com.galviro.smartcontracts.examples.howto.apidoc

import scala.collection.immutable.Map

import com.galviro.smartcontracts.api._

class RSPScalaEntryPoint extends ScalaEntryPoint {
  /**
   * The value type is the object's singleton type, so each entry holds that object itself.
   */
  override def contracts: Map[String, RockScissorsPaperScalaContract.type] =
    Map(
      "ScalaRSPContract" -> RockScissorsPaperScalaContract
    )
}
