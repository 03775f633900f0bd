/*
 * Names a concrete mutable list type whose elements are Contract records.
 */
package app.contract

import java.util.ArrayList

class ContractInfoList: ArrayList<Contract>()
