package com.quavoria.dama.models

/**
 * 扫描结果返参
 * @param progress: 进度
 * @param result_face_info_list：扫描结果列表
 * @param intermediate_data_oss_file: 中间数据的 oss 文件
 */
data class ScanResultResponse(
    val progress: ProgressBean?,
    val result_face_info_list: MutableList<ScanBean>,
    val intermediate_data_oss_file: String
) :BaseResponse()
