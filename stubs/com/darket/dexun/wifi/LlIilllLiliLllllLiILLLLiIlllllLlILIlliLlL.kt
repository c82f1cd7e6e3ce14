// Stand-in for the app's string-hiding class: it decodes nothing and hands back the data bytes as they stand.
package com.darket.dexun.wifi

object LlIilllLiliLllllLiILLLLiIlllllLlILIlliLlL {
    fun IILIIlLIlIIlIiiIiIiiLiILLLiLILIiLlLLLlIi(data: ByteArray, key: ByteArray): String = String(data)
}
