package com.quavoria.dama.utils

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File

class AppUtil {
    /**
     * 使用原生 MediaCodec 进行 HDR 转 SDR
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param bitrate 输出码率（bps）
     * @param onProgress 进度回调 (progress: 0-100，失败时为 -1；estimatedTimeMs: 已耗时毫秒)
     * @param checkCancelled 检查是否已取消的回调，返回 true 表示已取消
     * @return 是否转换成功
     */
    private fun convertVideoNativeHDR2SDR(
        inputPath: String,
        outputPath: String,
        bitrate: Int,
        onProgress: ((progress: Int, estimatedTimeMs: Long) -> Unit)? = null,
        checkCancelled: (() -> Boolean)? = null
    ): Boolean {
        // 发送初始进度
        onProgress?.invoke(0, System.currentTimeMillis())
        
        // These are nullable vars so the finally block can release whatever was created before a
        // failure or early return.
        var extractor: MediaExtractor? = null
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
    
        try {
            // 分析视频信息
            val videoInfo = analyzeVideoInfo(inputPath)
            val hdrInfo = HDRUtils.detectHDR(inputPath)
            LogUtils.i("原生HDR转SDR - 视频信息: ${videoInfo.width}x${videoInfo.height}, rotate=${videoInfo.rotate}")
            LogUtils.i("原生HDR转SDR - HDR信息: ${GsonUtils.toJson(hdrInfo)}")
    
            // Non-HDR input returns false before any codec or muxer is created.
            if (hdrInfo == null || !hdrInfo.isHDR()) {
                LogUtils.w("非HDR视频，跳过原生转换")
                return false
            }
    
            // 检查是否已取消
            if (checkCancelled?.invoke() == true) {
                LogUtils.i("原生HDR转SDR任务被取消（初始化阶段）")
                return false
            }
    
            // 提取视频轨道
            extractor = MediaExtractor()
            extractor.setDataSource(inputPath)
            val videoTrackIndex = selectVideoTrack(extractor!!)
            if (videoTrackIndex == null) {
                LogUtils.e("找不到视频轨道")
                // The extractor is nulled after release so the finally block does not release it a
                // second time.
                extractor!!.release()
                extractor = null
                return false
            }
            
            val format = extractor!!.getTrackFormat(videoTrackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime == null) {
                extractor!!.release()
                extractor = null
                return false
            }
            var videoWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            var videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
            
            // 获取视频的旋转角度
            val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                format.getInteger(MediaFormat.KEY_ROTATION)
            } else {
                0
            }
            
            // 根据旋转角度调整输出尺寸
            if (rotation == 90 || rotation == 270) {
                // 旋转90度或270度，宽高交换
                val temp = videoWidth
                videoWidth = videoHeight
                videoHeight = temp
            }
            
            LogUtils.i("旋转角度: $rotation, 输出尺寸: ${videoWidth}x${videoHeight}")
        
            val decoderName = selectBestDecoder(mime)
            if (decoderName == null) {
                LogUtils.e("找不到合适的解码器")
                extractor!!.release()
                extractor = null
                return false
            }
            
            // 使用选定的解码器创建解码器
            try {
                // If the named decoder fails to create, configure or start, the generic decoder
                // for the MIME type is tried next.
                decoder = MediaCodec.createByCodecName(decoderName)
                decoder.configure(format, null, null, 0)
                decoder.start()
                LogUtils.i("解码器初始化成功: $decoderName")
            } catch (e: Exception) {
                LogUtils.e("解码器初始化失败: ${e.message}")
                // 尝试使用默认解码器
                try {
                    decoder = MediaCodec.createDecoderByType(mime)
                    decoder.configure(format, null, null, 0)
                    decoder.start()
                    LogUtils.i("使用默认解码器成功")
                } catch (fallbackError: Exception) {
                    LogUtils.e("默认解码器也失败: ${fallbackError.message}")
                    return false
                }
            }
            
            // 快速测试解码能力，如果失败则直接返回
            LogUtils.i("快速测试解码器...")
            val decoderInstance = decoder!!  // 创建局部变量避免智能转换问题
            if (!testDecoderCapability(decoderInstance, extractor!!, videoTrackIndex, 10000)) {
                LogUtils.w("解码器快速测试失败，不支持此视频格式")
                return false
            }
            LogUtils.i("解码器快速测试通过")
    
            // 重新配置 extractor 供实际解码使用
            extractor!!.release()
            extractor = MediaExtractor()
            extractor.setDataSource(inputPath)
            extractor.selectTrack(videoTrackIndex)
        
            // 准备 MediaMuxer
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        
            // 设置编码器格式（使用旋转后的尺寸）
            val encodeFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                videoWidth,
                videoHeight
            ).apply {
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                // Flexible YUV420 input plus BT.709, SDR transfer and limited range tag the output
                // as SDR.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709)
                setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED)
            }
        
            // 创建编码器
            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()
            } catch (e: Exception) {
                LogUtils.e("编码器初始化失败: ${e.message}")
                return false
            }
        
            // 将解码器输出直接复制到编码器输入
            val decoderBufferInfo = MediaCodec.BufferInfo()
            val encoderBufferInfo = MediaCodec.BufferInfo()
            // Every dequeue call waits at most 10 ms, so one pass can block for several such
            // waits.
            val timeoutUs = 10000L // 10毫秒超时
            var outputTrackIndex = -1
            var frameCount = 0
            var decoderInputEOS = false
            var decoderOutputEOS = false
            var encoderInputEOS = false
            var encoderOutputEOS = false
            var hasDecoderOutput = false
            
            // 添加超时机制，防止程序卡死
            val startTime = System.currentTimeMillis()
            var lastProgressTime = startTime
            var lastProgressFrameCount = 0
            val maxProcessingTimeMs = 15000L // 15秒超时
            val stallThresholdMs = 10000L // 10秒无进展检测
            var noOutputCount = 0 // 记录连续无输出次数
            var encoderNoOutputCount = 0 // 记录编码器连续无输出次数
            
            // Each pass feeds at most one sample, drains the decoder into the encoder, then drains
            // the encoder into the muxer. The loop ends on encoder EOS, cancellation or a failure
            // return.
            while (!encoderOutputEOS) {
                // 检查是否已取消
                if (checkCancelled?.invoke() == true) {
                    LogUtils.i("原生HDR转SDR任务被取消（处理阶段）")
                    break
                }
                
                // 超时检查
                val currentTime = System.currentTimeMillis()
                // The 15 s cap covers the whole loop whatever the video length; past it the result
                // is false with progress -1.
                if (currentTime - startTime > maxProcessingTimeMs) {
                    LogUtils.e("原生HDR转SDR失败：处理超时${maxProcessingTimeMs}ms，已处理${frameCount}帧")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                // 检查是否长时间无输出
                if (!hasDecoderOutput && currentTime - startTime > 3000L) {
                    LogUtils.e("原生HDR转SDR失败：${3000L}ms内未收到任何解码数据，解码器可能不支持此HDR格式")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                // More than 10 consecutive empty polls of up to 10 ms each before the first frame
                // means failure.
                if (!hasDecoderOutput && noOutputCount > 10) {
                    LogUtils.e("原生HDR转SDR失败：连续${noOutputCount}次无解码输出，解码器不支持此格式")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                // 如果长时间无进展，直接返回失败
                if (currentTime - lastProgressTime > stallThresholdMs && frameCount > lastProgressFrameCount) {
                    LogUtils.w("检测到处理卡住，超过${stallThresholdMs}ms无进展")
                    return false
                }
                
                // 送输入数据到解码器
                if (!decoderInputEOS) {
                    val inputBufferId = decoder.dequeueInputBuffer(timeoutUs)
                    if (inputBufferId >= 0) {
                        val inputBuffer = decoder.getInputBuffer(inputBufferId)
                        val sampleSize = extractor.readSampleData(inputBuffer!!, 0)
                        if (sampleSize > 0) {
                            decoder.queueInputBuffer(
                                inputBufferId,
                                0,
                                sampleSize,
                                extractor.sampleTime,
                                extractor.sampleFlags
                            )
                            extractor.advance()
                            // 已喂入较多数据但仍无解码输出
                            if (!hasDecoderOutput && extractor.sampleTrackIndex >= 0) {
                                // sampleTime is in microseconds and 33333 µs is one frame at 30
                                // fps, so this estimates frames fed. For example, 1,700,000 µs /
                                // 33333 = 51, which is over 50 and fails while no output has
                                // arrived.
                                val fedFrames = extractor.sampleTime / 33333
                                if (fedFrames > 50L) {
                                    LogUtils.e("原生HDR转SDR失败：已喂入约${fedFrames}帧但未收到解码输出，解码器不支持此格式")
                                    onProgress?.invoke(-1, currentTime - startTime)
                                    return false
                                }
                            }
                        } else {
                            // 输入结束，发送EOS
                            decoder.queueInputBuffer(
                                inputBufferId,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                            // Input ended without a single decoded frame, so the EOS buffer is
                            // queued and the conversion fails.
                            if (!hasDecoderOutput) {
                                LogUtils.e("原生HDR转SDR失败：所有输入已处理但未收到任何解码输出")
                                onProgress?.invoke(-1, currentTime - startTime)
                                return false
                            }
                            decoderInputEOS = true
                        }
                    }
                }
                
                // 从解码器获取输出数据
                var outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                // The count only grows before the first decoded frame, and any status other than
                // try-again resets it.
                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER && !hasDecoderOutput) {
                    noOutputCount++
                } else if (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    noOutputCount = 0
                }
                
                while (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = decoder.outputFormat
                            LogUtils.i("解码器输出格式变化: $newFormat")
                            outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        } catch (e: Exception) {
                            LogUtils.e("处理解码器格式变化失败: ${e.message}")
                            outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        }
                    } else if (outputBufferId >= 0) {
                        // 检查是否是EOS标志
                        if (decoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            LogUtils.i("解码器输出结束")
                            if (!encoderInputEOS) {
                                // 发送EOS到编码器
                                signalEncoderEOS(encoder!!)
                                encoderInputEOS = true
                            }
                            decoderOutputEOS = true
                        }
                        
                        try {
                            val outputBuffer = decoder.getOutputBuffer(outputBufferId)
                            if (outputBuffer != null && !encoderInputEOS) {
                                // 获取编码器输入缓冲区，最多尝试3次
                                var encoderInputId = -1
                                var retryCount = 0
                                // Up to 3 dequeues with a 5 ms sleep between them. If none
                                // succeeds the decoded frame is dropped, so the output can hold
                                // fewer frames than the input.
                                while (encoderInputId < 0 && retryCount < 3) {
                                    encoderInputId = encoder!!.dequeueInputBuffer(timeoutUs)
                                    if (encoderInputId < 0) {
                                        retryCount++
                                        if (retryCount < 3) {
                                            Thread.sleep(5L)
                                        }
                                    }
                                }
                                if (encoderInputId >= 0) {
                                    val encoderInputBuffer = encoder!!.getInputBuffer(encoderInputId)
                                    if (encoderInputBuffer == null) {
                                        LogUtils.w("编码器输入缓冲区为 null")
                                    } else {
                                        // This limits the decoder buffer to its valid region. put
                                        // copies it into the cleared encoder buffer and flip
                                        // readies it for reading. If the encoder buffer is
                                        // smaller, put throws and the catch below drops the frame.
                                        outputBuffer.position(decoderBufferInfo.offset)
                                        outputBuffer.limit(decoderBufferInfo.offset + decoderBufferInfo.size)
                                        encoderInputBuffer.clear()
                                        encoderInputBuffer.put(outputBuffer)
                                        encoderInputBuffer.flip()
                                        encoder.queueInputBuffer(
                                            encoderInputId,
                                            0,
                                            decoderBufferInfo.size,
                                            decoderBufferInfo.presentationTimeUs,
                                            decoderBufferInfo.flags
                                        )
                                    }
                                } else {
                                    LogUtils.w("编码器繁忙，丢弃帧 (重试 $retryCount 次后失败)")
                                }
                            } else if (outputBuffer == null) {
                                LogUtils.w("解码器输出缓冲区为 null (bufferId=$outputBufferId, size=${decoderBufferInfo.size})")
                            }
                        } catch (e: Exception) {
                            LogUtils.e("处理解码输出失败: ${e.message}, 类型: ${e::class.simpleName}")
                            e.printStackTrace()
                        } finally {
                            // The decoder output buffer is returned in finally even when the copy
                            // throws; otherwise the decoder would run out of output buffers and
                            // stall.
                            try {
                                decoder.releaseOutputBuffer(outputBufferId, false)
                            } catch (e: Exception) {
                                LogUtils.e("释放解码器输出失败: ${e.message}")
                            }
                        }
                        // Counts every decoder output buffer, including dropped frames and the EOS
                        // buffer.
                        frameCount++
                        
                        // 至少间隔500ms才报告进度
                        if (onProgress != null && currentTime - lastProgressTime > 500L) {
                            val elapsed = currentTime - startTime
                            val totalFrames = videoInfo.frameCount.takeIf { it > 0 } ?: 1
                            // For example, 150 of 300 frames gives 50. The cap of 99 leaves 100
                            // for the report after the loop. When frameCount is unknown (0 or
                            // less), totalFrames is 1, so progress reads 99 after the first frame.
                            val estimatedProgress = (frameCount.toFloat() / totalFrames * 100).toInt().coerceAtMost(99)
                            onProgress.invoke(estimatedProgress, elapsed)
                            lastProgressFrameCount = frameCount
                            lastProgressTime = currentTime
                        }
                        
                        outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        hasDecoderOutput = true
                        noOutputCount = 0
                        encoderNoOutputCount = 0
                    } else {
                        LogUtils.e("解码器返回未知状态: $outputBufferId，可能出错")
                        // Only negative statuses other than the two handled above reach here, and
                        // they end the conversion with failure.
                        if (outputBufferId < MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LogUtils.e("解码器错误状态，终止转换")
                            return false
                        }
                        break
                    }
                }
                
                // 从编码器获取输出数据并写入 muxer
                var encoderOutputId = encoder!!.dequeueOutputBuffer(encoderBufferInfo, timeoutUs)
                while (true) {
                    // Leaves the drain on any negative status except a format change. After both
                    // EOS flags are set, more than 50 empty polls in a row (each up to 10 ms)
                    // force the loop to end.
                    if (encoderOutputId < 0 && encoderOutputId != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (encoderOutputId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            encoderNoOutputCount++
                            if (decoderOutputEOS && encoderInputEOS && encoderNoOutputCount > 50) {
                                LogUtils.w("强制结束：解码已完成但编码器长时间无响应")
                                encoderOutputEOS = true
                            }
                        }
                        break
                    }
                    if (encoderOutputId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = encoder.outputFormat
                            LogUtils.i("编码器输出格式: $newFormat")
                            // addTrack must come before muxer.start(), and writeSampleData is only
                            // valid after it. The flag makes sure start runs once.
                            outputTrackIndex = muxer.addTrack(newFormat)
                            if (!muxerStarted) {
                                muxer.start()
                                muxerStarted = true
                            }
                        } catch (e: Exception) {
                            LogUtils.e("处理输出格式变化失败: ${e.message}")
                        }
                    } else {
                        if (encoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            LogUtils.d("编码器输出结束")
                            encoderOutputEOS = true
                        }
                        try {
                            val encodedData = encoder.getOutputBuffer(encoderOutputId)
                            if (encodedData != null && outputTrackIndex >= 0) {
                                encodedData.position(encoderBufferInfo.offset)
                                encodedData.limit(encoderBufferInfo.offset + encoderBufferInfo.size)
                                // Buffers with size 0 are released without writing. So are buffers
                                // that arrive before the track is added.
                                if (encoderBufferInfo.size > 0 && muxerStarted) {
                                    muxer.writeSampleData(outputTrackIndex, encodedData, encoderBufferInfo)
                                }
                            }
                        } catch (e: Exception) {
                            LogUtils.e("写入编码数据失败: ${e.message}")
                        } finally {
                            encoder.releaseOutputBuffer(encoderOutputId, false)
                        }
                    }
                    encoderOutputId = encoder.dequeueOutputBuffer(encoderBufferInfo, timeoutUs)
                    // Any non-empty encoder status resets the idle count, so the forced end needs
                    // 50 consecutive empty polls.
                    encoderNoOutputCount = 0
                }
            }
            
            onProgress?.invoke(100, System.currentTimeMillis() - startTime)
            
            if (frameCount == 0) {
                LogUtils.e("原生HDR转SDR失败：没有处理任何帧")
                return false
            }
            if (outputTrackIndex < 0) {
                LogUtils.e("原生HDR转SDR失败：muxer 轨道未添加")
                return false
            }
            if (!muxerStarted) {
                LogUtils.e("原生HDR转SDR失败：muxer 未启动")
                return false
            }
            val outputFile = File(outputPath)
            if (!outputFile.exists()) {
                LogUtils.e("原生HDR转SDR失败：输出文件不存在")
                return false
            }
            // An output under 1024 bytes counts as failure even when frames were written.
            if (outputFile.length() < 1024L) {
                LogUtils.e("原生HDR转SDR失败：输出文件太小 (${outputFile.length()} bytes)")
                return false
            }
            
            LogUtils.i("原生HDR转SDR完成，处理帧数: $frameCount, 输出文件大小: ${outputFile.length()} bytes")
            return true
            
        } catch (e: Exception) {
            LogUtils.e("原生HDR转SDR失败: ${e.message}")
            e.printStackTrace()
            return false
        } finally {
            // 清理资源
            try {
                if (muxer != null) {
                    // MediaMuxer.stop throws on a muxer that never started, so stop is only called
                    // after start.
                    if (muxerStarted) {
                        muxer.stop()
                    }
                    muxer.release()
                }
            } catch (e: Exception) {
                LogUtils.e("释放Muxer失败: ${e.message}")
            }
            
            try {
                decoder?.stop()
                decoder?.release()
            } catch (e: Exception) {
                LogUtils.e("释放解码器失败: ${e.message}")
            }
            
            try {
                encoder?.stop()
                encoder?.release()
            } catch (e: Exception) {
                LogUtils.e("释放编码器失败: ${e.message}")
            }
            
            extractor?.release()
        }
    }
    
}
