/*
 * Declares an investment attachment holding an amount and an integer key, plus a marshaller for
 * converting it as attachment data.
 */
package com.galviro.smartcontracts.examples.howto.attachment

import com.galviro.smartcontracts.data.marshaller._

object SecondWinContractModel {

  case class InvestmentAttachment(amount: BigDecimal, key: Int)

  // Derived from the labelled generic form of InvestmentAttachment
  val stringInvestmentMarshaller: AttachmentMarshaller[InvestmentAttachment] =
    // Pairs a generic marshaller with its matching unmarshaller, so one value handles both
    // directions.
    AttachmentMarshaller(DataMarshaller.labeledGenericMarshallerHL, DataUnmarshaller.labeledGenericUnmarshallerHL)

}
