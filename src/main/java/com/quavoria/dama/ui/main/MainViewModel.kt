/*
 * Turns MainRepository calls into LiveData for the UI. Each method builds a cold flow that makes a
 * fresh repository, runs one request and emits the reply; asLiveData runs the flow only while the
 * returned LiveData is observed. Failures reach observers as null, never as exceptions.
 */
package com.quavoria.dama.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.ChipRespone
import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.models.KolRecordRespone
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class MainViewModel : BaseViewModel() {

//    获取推客记录
    fun getKolRecord(): LiveData<KolRecordRespone?> {
        return flow {
            val repository = MainRepository()
            val respone = repository.getKolRecord()
            if (respone != null) {
                // Anything thrown by the request or by checkError skips the emit below and lands
                // in catch, so observers get null.
                checkError(respone)
            }
            emit(respone)
        }.catch {
            // Only Exception subclasses go to HttpErrorManager; other Throwables still end in
            // null.
            if(it is Exception){
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    //    发送kol邮件
    fun sendKolEmail(email: String): LiveData<KolEmailResponse?> {
        return flow {
            val repository = MainRepository()
            val response = repository.sendKolEmail(email)
            if (response != null) {
                checkError(response)
            }
            emit(response)
        }.catch {
            if(it is Exception){
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }
    //获取芯片版本
    fun getChipDetectionVersion(model:Int,type:String):LiveData<ChipRespone?>{
        return flow {
            val repository = MainRepository()
            val respone = repository.getChipDetectionVersion(model, type)
            // Unlike the other two methods, no checkError runs, so any non-null reply reaches
            // observers as is.
            emit(respone)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }
}
