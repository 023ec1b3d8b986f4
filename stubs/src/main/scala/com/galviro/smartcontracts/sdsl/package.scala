// Stand-in for the contract platform's SDK: sdsl names of api types.
package com.galviro.smartcontracts

package object sdsl {
  type ContractContext = api.ContractContext
  type ContractEvent = api.ContractEvent
  type SmartContract = api.SmartContract[_, _]
}
