/*
 * Server choices, each holding a string code that can be changed at runtime.
 */
package com.torsavio.hse28_2.basic.model

enum class SERVER_NAME(var server_name: String) {
    Default(""),
    Localhost("0"),
    Server1("1"), Server2("2"), Server3("3"), Server4("4"), Server5("5"), Server6("6"), Server7("7"), 
    Server11("11")
    ;
    
    /**
     * Default and Localhost get fixed labels, and every numbered server returns its code, so
     * Server11 gives "11".
     */
    fun description(): String {
        return when(this) {
            Default -> "Default"
            Localhost -> "Localhost"
            else -> server_name
        }
    }
    
}
