package com.quavoria.dama.utils

import android.content.Context

/**
 * 从 strings.xml 获取字符串资源
 */
object StringResourceHelper {
    /**
     * 获取字符串资源
     * @param context 上下文
     * @param key 资源 key
     * @return 解析后的字符串，找不到资源或出错时返回 key
     */
    fun getString(context: Context, key: String): String {
        return try {
            // 尝试通过 resources 获取资源
            val resourceId = context.resources.getIdentifier(
                key,
                "string",
                context.packageName
            )
            
            if (resourceId != 0) {
                context.getString(resourceId)
            } else {
                // 如果找不到资源，返回原 key
                key
            }
        } catch (e: Exception) {
            // 出错时返回原 key
            key
        }
    }
}
