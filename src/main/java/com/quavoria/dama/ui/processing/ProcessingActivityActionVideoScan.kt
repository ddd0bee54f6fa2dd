/*
 * Runs the video scan step of ProcessingActivity. It reads the video and HDR metadata, then does
 * one of two things. Rotated or non-yuv420p videos go to scanVideo. All other videos are decoded
 * directly through decodeVideoFrames. On the direct path, decoderPrepared loads the native models
 * for the cached scene key, VideoFrameHandler receives the frames, setExtractResult turns the
 * finished detections into cached bitmaps and mScanList entries, and notDo sets a shared flag.
 * True is returned on cancellation and on any caught exception; otherwise the result comes from
 * scanVideo or from that flag.
 */
package com.quavoria.dama.ui.processing

import android.graphics.PointF
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.PlateDataVideoInfo
import com.quavoria.dama.models.PlateFrameInfo
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import kotlin.jvm.internal.Ref

/**
 * 视频扫描处理
 */
internal suspend fun ProcessingActivity.actionVideoScan(inPath: String, putUrl: String?): Boolean {
    LogUtils.i("ProcessingActivity: ========== 开始视频扫描处理 ==========")
    LogUtils.i("ProcessingActivity: 视频路径 - inPath: $inPath")

    // A scan that is already cancelled returns true at once, which is the same value returned when
    // decoding throws, so callers cannot tell the two apart.
    if (isCancelled) return true

    // 使用 Ref 包装以支持在 lambda 中修改
    val isDecodeFinishRef = Ref.BooleanRef()

    try {
        // 检查 HDR 信息
        val videoResult = AppUtil.analyzeVideoInfoWithHDR(inPath)
        // component1 and component2 unpack the analysis result into the general video info and the
        // HDR info; the HDR info is only logged here.
        val videoInfo = videoResult.component1()
        val hdrInfo = videoResult.component2()

        // 记录视频帧数总数量
        videoFrameCount = videoInfo.frameCount

        LogUtils.i("ProcessingActivity: 视频信息分析完成 - ${GsonUtils.toJson(videoInfo)}")
        LogUtils.i("ProcessingActivity: HDR 信息检测完成 - ${GsonUtils.toJson(hdrInfo)}")

        // Any rotation, or any pixel format other than yuv420p, takes the scanVideo route with
        // isFirstDecoder cleared. For example, rotate 90 with yuv420p goes there, and so does
        // rotate 0 with yuv420p10le; only rotate 0 with yuv420p reaches the direct decoder.
        if (videoInfo.rotate != 0 || videoInfo.pixelFormat != "yuv420p") {
            isFirstDecoder = false
            LogUtils.i("走入reset")
            return scanVideo(inPath, putUrl, videoInfo)
        } else {
            // 优先使用原始比特率，如果为 0 则使用最优比特率
            val finalBitRate = if (videoInfo.bitrate.toInt() == 0) {
                // Only a bitrate that is exactly 0 after toInt falls back here. The fps is
                // truncated by toInt, so 29.97 fps is passed as 29.
                AppUtil.getOptimalBitrate(videoInfo.width, videoInfo.height, videoInfo.fps.toInt())
            } else {
                videoInfo.bitrate.toInt()
            }

            // 调用 decodeVideoFrames 统一处理
            decodeVideoFrames(
                inPath,
                finalBitRate,
                videoInfo.pixelFormat,
                videoInfo.frameCount,
                decodeFrameCallback = VideoFrameHandler(this, videoInfo),
                decoderPrepared = { width: Int, height: Int, frameCount: Int ->
                    LogUtils.i("本地算法视频模块模型加载")
                    if (cachedSceneKey == "person" || cachedSceneKey == "plate" || cachedSceneKey == "privacy") mBlurCode.VideoSenceInit()
                    if (cachedSceneKey == "person") {
                        // decoderPrepared gives the scene keys person, plate and privacy the
                        // shared video init, each followed by its own model setup; any other key
                        // loads no model.
                        LogUtils.i("本地算法face")
                        // The faceInit result only decides whether the success line is logged, so
                        // a failed load does not stop the scan.
                        val faceInitSuccess = mBlurCode.faceInit(this, 1)
                        if (faceInitSuccess) {
                            LogUtils.i("本地算法face加载成功")
                        }
                    }
                    if (cachedSceneKey == "plate") {
                        // Plate and privacy setup take the fps as a float, plus the width and
                        // height handed to decoderPrepared rather than those from videoInfo.
                        mBlurCode.plateInit(this)
                        mBlurCode.plateVideoInit(videoInfo.fps.toFloat(), width, height)
                    }
                    if (cachedSceneKey == "privacy") {
                        mBlurCode.areaInit(this)
                        mBlurCode.areaVideoInit(videoInfo.fps.toFloat(), width, height)
                    }
                },
                setExtractResult = { width: Int, height: Int ->
                    if (cachedSceneKey == "person") {
                        // setExtractResult runs once decoding ends and collects the native results
                        // for the same scene key. Face results are read with the given width and
                        // height, while plate and area results take no arguments.
                        LogUtils.i("扫描解码结束，获取人脸数据")
                        val scanData = mBlurCode.faceVideoGetFacesInfo(width, height)
                        if (scanData != null) {
                            // Each non-null face is saved as two cache images, the preview and the
                            // cartoon frame, and an entry is added only when both saves return a
                            // path. A throw while saving one face is logged, and the remaining
                            // faces are still processed.
                            scanData.forEach { info ->
                                if (info != null) {
                                    try {
                                        val imagePath = FileUtil.saveBitmapToCache(
                                            this,
                                            info.preview,
                                            FileUtil.generateTempImageFileName()
                                        )

                                        val cartoonPath = FileUtil.saveBitmapToCache(
                                            this,
                                            info.cartoonFrame,
                                            FileUtil.generateTempImageFileName()
                                        )
                                        if (imagePath != null && cartoonPath != null) {
                                            // The box lists the cartoon coordinates in left, top,
                                            // right, bottom order, and originPath points at the
                                            // saved cartoon image rather than the preview.
                                            mScanList.add(
                                                ScanList(
                                                    imagePath = imagePath,
                                                    imageId = info.identity,
                                                    box = listOf(
                                                        info.cartoonLeft,
                                                        info.cartoonTop,
                                                        info.cartoonRight,
                                                        info.cartoonBottom
                                                    ),
                                                    originPath = cartoonPath
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        LogUtils.e("保存人脸数据失败", e)
                                    }
                                }
                            }

                            LogUtils.i(GsonUtils.toJson(scanData).toString())

                            // The logged count is the full size of mScanList, so it includes any
                            // entries that were already in the list before this loop.
                            LogUtils.d("所有人脸数据保存完成，共 ${mScanList.size} 个")
                        }
                    }
                    if (cachedSceneKey == "plate") {
                        LogUtils.i("扫描解码结束，获取车牌数据")
                        val scanData = mBlurCode.plateVideoGetPlatesInfo()

                        if (scanData != null) {
                            scanData.forEach { info ->
                                if (info != null) {
                                    try {
                                        // Each detection frame keeps its rect and frame index, and
                                        // its point list is copied into a new array because
                                        // PlateFrameInfo takes an array.
                                        val frameInfoList =
                                            mutableListOf<com.quavoria.dama.models.PlateFrameInfo>()
                                        val plateFrames = info.frames
                                        for (plateFrame in plateFrames) {
                                            val rect = plateFrame.rect
                                            val frameIndex = plateFrame.frameIndex
                                            val pts: List<PointF> = plateFrame.pts

                                            frameInfoList.add(
                                                PlateFrameInfo(
                                                    rect,
                                                    frameIndex,
                                                    pts.toTypedArray()
                                                )
                                            )
                                        }

                                        // The frame list is built first but is kept only if the
                                        // preview saves. With a null path, the plate adds nothing
                                        // to either the cache or mScanList.
                                        val previewPath = FileUtil.saveBitmapToCache(
                                            this,
                                            info.previewBitmap,
                                            FileUtil.generateTempImageFileName()
                                        )
                                        if (previewPath != null) {
                                            // The cache holds the per-frame geometry under the
                                            // plate id, while the mScanList entry carries only the
                                            // preview path and id, with no box.
                                            FileUtil.plateVideoCache.put(
                                                info.id, PlateDataVideoInfo(
                                                    frames = frameInfoList,
                                                    id = info.id,
                                                    bitmap = previewPath
                                                ))

                                            // 将车牌数据添加到 mScanList
                                            mScanList.add(
                                                ScanList(
                                                    imagePath = previewPath,
                                                    imageId = info.id,
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        LogUtils.e("保存车牌数据失败", e)
                                    }
                                }
                            }

                            LogUtils.d("所有车牌数据保存完成，共 ${mScanList.size} 个")
                        }
                    }
                    if (cachedSceneKey == "privacy") {
                        LogUtils.i("扫描解码结束，获取区域数据")
                        val scanData = mBlurCode.areaVideoGetAreasInfo()
                        if (scanData != null) {
                            scanData.forEach { info ->
                                if (info != null) {
                                    try {
                                        // Area results follow the same steps as plates but go into
                                        // areaVideoCache, reusing PlateFrameInfo and
                                        // PlateDataVideoInfo for their frames.
                                        val frameInfoList =
                                            mutableListOf<com.quavoria.dama.models.PlateFrameInfo>()
                                        val areaFrames = info.frames
                                        for (areaFrame in areaFrames) {
                                            val rect = areaFrame.rect
                                            val frameIndex = areaFrame.frameIndex
                                            val pts: List<PointF> = areaFrame.pts

                                            frameInfoList.add(
                                                PlateFrameInfo(
                                                    rect,
                                                    frameIndex,
                                                    pts.toTypedArray()
                                                )
                                            )
                                        }

                                        val previewPath = FileUtil.saveBitmapToCache(
                                            this,
                                            info.previewBitmap,
                                            FileUtil.generateTempImageFileName()
                                        )
                                        if (previewPath != null) {
                                            FileUtil.areaVideoCache.put(
                                                info.id, PlateDataVideoInfo(
                                                    frames = frameInfoList,
                                                    id = info.id,
                                                    bitmap = previewPath
                                                ))

                                            // 将区域数据添加到 mScanList
                                            mScanList.add(
                                                ScanList(
                                                    imagePath = previewPath,
                                                    imageId = info.id,
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        LogUtils.e("保存区域数据失败", e)
                                    }
                                }
                            }

                            LogUtils.d("所有区域数据保存完成，共 ${mScanList.size} 个")
                        }
                    }
                },
                notDo = {
                    isDecodeFinishRef.element = true
                },
                ResetScanVideo(this, inPath, putUrl, videoInfo, isDecodeFinishRef),
            )

            // This is read after decodeVideoFrames returns. It stays false unless the flag was set
            // through notDo or by ResetScanVideo, which holds the same ref.
            return isDecodeFinishRef.element
        }
    } catch (e: Exception) {
        // Any exception that reaches here, whether from the analysis, scanVideo or
        // decodeVideoFrames, is tracked as a scan cancellation with a decode-failure reason and
        // turns into true.
        BurialHelper.track("处理页#扫描取消", "解码失败")
        LogUtils.e("解码失败：${GsonUtils.toJson(e)}")
        return true
    }
}
