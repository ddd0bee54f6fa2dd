package com.quavoria.dama.ui.maskedit

import android.content.Context
import android.graphics.Bitmap

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.AlgorithmDetailUpload
import com.quavoria.dama.models.StyleBitmapParam
import com.quavoria.dama.network.HttpErrorManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Semaphore

fun MaskEditViewModel.downloadAndSaveImages(
    urls: List<AlgorithmDetailUpload>,
    context: Context,
): Flow<List<StyleBitmapParam>> =
    flow {
        coroutineScope {
            val semaphore = Semaphore(3) // Set the limit of concurrent requests to 3
            // One task is created per style up front; the semaphore only delays their bodies.
            val deferredTasks = urls.map { styleModel ->
                async(Dispatchers.IO) {
                    semaphore.acquire() // Acquire a permit before starting the task
                    try {
                        // A failed download yields null for this style instead of failing the whole batch
                        runCatching {
                            val imageUrl = styleModel.params.image_url
                            if (!imageUrl.isNullOrEmpty()) {
                                val bitmapOriginUrl =
                                    BaseRepository().downloadImageToBitmap(context, imageUrl)

                                if (bitmapOriginUrl != null) {
                                    LogUtils.i("bitmap::${bitmapOriginUrl.width}:::${bitmapOriginUrl.height}")
                                    StyleBitmapParam(
                                        styleId = styleModel.style_id,
                                        imageId = styleModel.imageId,
                                        foodBitmap = bitmapOriginUrl,
                                        promptContext = styleModel.style
                                    )
                                } else null
                            } else if (styleModel.params.nicknames.isNullOrEmpty() ||
                                styleModel.params.sticker_oss_urls.isNullOrEmpty()
                            ) {
                                // With no image URL and either list missing or empty, the style is
                                // still kept, with no bitmaps at all.
                                StyleBitmapParam(
                                    styleId = styleModel.style_id,
                                    imageId = styleModel.imageId,
                                    foodBitmap = null,
                                    promptContext = styleModel.style
                                )
                            } else {
                                // Stickers download one after another while this task holds its
                                // single permit, so the limit of 3 counts styles, not individual
                                // downloads.
                                val deferredBitmaps = mutableListOf<Bitmap>()
                                val deferredNicknames = mutableListOf<String>()
                                styleModel.params.sticker_oss_urls!!
                                    .forEachIndexed { index, stickerUrl ->
                                        val bitmap =
                                            BaseRepository().downloadImageToBitmap(context, stickerUrl)
                                        // Only stickers that downloaded keep their nickname
                                        if (bitmap != null) {
                                            deferredBitmaps.add(bitmap)
                                            // Nicknames pair with stickers by index. If nicknames
                                            // is shorter than sticker_oss_urls, this throws, and
                                            // runCatching turns the whole style into null.
                                            deferredNicknames.add(styleModel.params.nicknames!![index])
                                        }
                                    }
                                StyleBitmapParam(
                                    styleId = styleModel.style_id,
                                    imageId = styleModel.imageId,
                                    foodBitmap = null,
                                    promptContext = styleModel.style,
                                    bitmaps = deferredBitmaps,
                                    bitmapNicknames = deferredNicknames
                                )
                            }
                        }.getOrNull()
                    } finally {
                        semaphore.release() // Always release the permit
                    }
                }
            }

            val result = deferredTasks.awaitAll() // Wait for all network calls
            // awaitAll keeps the order of urls, so surviving styles stay in input order. Styles
            // whose download failed or returned no bitmap are dropped. Emitting here, after the
            // async work, keeps emit in the collector's coroutine rather than inside a child task.
            emit(result.filterNotNull())
        }
    }.catch { exception ->
        if (exception is Exception) {
            LogUtils.e("下载风格图失败${GsonUtils.toJson(exception)}")
            HttpErrorManager.dealHttpError(exception)
        }
        // On failure the collector still receives exactly one list, which is empty.
        emit(emptyList())
    }
