/*
 * Checks and requests the camera runtime permission for a fragment. The fragment must pass its
 * permission results to onRequestPermissionsResult, which returns true only when the camera
 * request made here was granted.
 */
package com.garmevex.dictate.device

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class CameraPermissionHelper(private val fragment: Fragment) {
    fun hasCameraPermission(): Boolean{
        return ContextCompat.checkSelfPermission(
            fragment.requireActivity(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission(){
        fragment.requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            PERMISSION_REQUEST_CAMERA)
    }

    /**
     * Returns false for another request code, for an empty result (the request was interrupted) or
     * for a denial, so a caller can send every result through here.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean{
        if(requestCode != PERMISSION_REQUEST_CAMERA){
            return false
        }
        if(grantResults.isEmpty()){
            return false
        }else if(permissions[0] != Manifest.permission.CAMERA){
            return false
        }else if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
            // A denial asks again straight away, unless the system will no longer show the
            // dialog and would deny without prompting.
            if(fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                requestCameraPermission()
            }
            return false
        }
        return true
    }

    companion object {
        private const val PERMISSION_REQUEST_CAMERA = 10
    }
}
