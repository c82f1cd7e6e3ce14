// Stand-in for the app's string-hiding class: decodes nothing, returns the data bytes as text.
package com.darket.dexun.wifi

object LlIilllLiliLllllLiILLLLiIlllllLlILIlliLlL {
    fun IILIIlLIlIIlIiiIiIiiLiILLLiLILIiLlLLLlIi(data: ByteArray, key: ByteArray): String = String(data)
}
