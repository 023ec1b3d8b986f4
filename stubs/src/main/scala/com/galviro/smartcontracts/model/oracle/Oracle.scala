// Stand-in for the contract platform's SDK: oracles that an sdsl entry point loads.
package com.galviro.smartcontracts.model.oracle

trait OracleEndpoint

// The standard oracles' results are case classes that contracts match directly; nothing to import.
object StandardEventMarshaller
