/*
 * Uploads a recording's master audio file to S3 after registering it as a task on the server, then
 * asks the server to reset the earlier task. Callers set uuid and masterFileDir, and optionally
 * oldTaskId, before execute, which hands this object to the runner so run works off the calling
 * thread. run reads the user token and a detached copy of the task queue from Realm, picks the
 * audio file and measures its duration. It then passes size, duration and queue details to
 * createTaskOnServer, whose success handler gets temporary credentials and a file id, uploads the
 * file under that id, and sends the reset for oldTaskId.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import com.garmevex.dictate.rules.domain.mixer.opusDuration
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createTaskOnServer
import com.garmevex.dictate.rules.domain.request.resetTaskIfNeededRequest
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import java.io.File

class SimpleUploadInteractorImpl(val interactorExecutor: InteractorRunner,
                                 val mainThread: Dispatcher,
                                 val okHttpClientManager: OkHttpClientManager)
  : SimpleUploadInteractor, InteractorTask {
  /**
   * Identifies the task queue in Realm and names the master files, so it must be set before
   * execute.
   */
  override var uuid: String = ""
  override var masterFileDir: String = ""
  /**
   * -1 means no old task was given.
   */
  override var oldTaskId: Int = -1

  override fun execute() {
    interactorExecutor.execute(interactor = this)
  }

  override fun run() {
    val realm: Realm = Realm.getDefaultInstance()
    val token: String = loadValidUser(realm)?.token ?: ""
    // The copy is detached from Realm, so it stays readable after the close on the next line.
    val taskQueue: TaskQueue? = getTaskQueue(realm, uuid)?.let { realm.copyFromRealm(it) }
    realm.close()
    // A blank token or a missing queue ends the run silently, with no server call and no callback.
    if (token.isNullOrBlank() || taskQueue == null) return
    // With no old task given, the queue's own server id becomes the old task, so the reset after
    // the upload targets it.
    if (oldTaskId == -1) oldTaskId = taskQueue.idAtServer
    val groupIdAtServer: Int = taskQueue.group?.id ?: -1
    val documentTypeIdAtServer = taskQueue.documentType?.id ?: -1
    var measuredDuration: Long = -1

    // Tries the Opus file first, then the Ogg file, then the plain master file name.
    val masterFileOggOpus: File = File(masterFileDir, nameOfMasterFileOpus(uuid))
    val masterFileOgg: File = File(masterFileDir, nameOfMasterFileOgg(uuid))
    val masterFile: File
    if (masterFileOggOpus.exists()) {
      masterFile = masterFileOggOpus
    } else if (masterFileOgg.exists()) {
      masterFile = masterFileOgg
    } else {
      masterFile = File(masterFileDir, nameOfMasterFile(uuid))
    }
    // If none of the three files exists, nothing is sent to the server.
    if (!masterFile.exists()) return

    val fileSizeInBytes: Long = masterFile.length()
    val isOpus = masterFile.extension == "opus"
    try {
      val resourcePath = masterFile.absolutePath
      val mediaMetadataRetriever = android.media.MediaMetadataRetriever()
      try {
        mediaMetadataRetriever.setDataSource(resourcePath)
        // A missing duration makes the !! throw, and the outer catch then leaves measuredDuration
        // at -1.
        measuredDuration = mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
      } finally {
        mediaMetadataRetriever.release()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // A size-based estimate is used only when the metadata gave no positive duration.
    if (measuredDuration <= 0) {
      var bytesPerSecond: Int
      if (isOpus) {
        val duration = opusDuration(masterFile)
        measuredDuration = Math.max((duration * 1000).toLong(), 0)
      } else {
        // A sample rate of 0 in the queue falls back to 48000.
        val sampleRate = if (taskQueue.audioSampleRate == 0) 48000 else taskQueue.audioSampleRate
        bytesPerSecond = sampleRate * 16/*pcm_s16le*/ * 1/*mono*/ / 8
        val headerSize: Long = 44 // size of a canonical WAV header
        // For example, at 48000 Hz bytesPerSecond is 96000, so a 960044-byte file gives (960044 -
        // 44) * 1000 / 96000 = 10000 ms; files smaller than the header give a negative value,
        // which is clamped to 0.
        val duration = (fileSizeInBytes - headerSize) * 1000 / bytesPerSecond
        measuredDuration = Math.max(duration, 0)
      }
    }
    val fileExtension: String = masterFile.extension
    // As CreateCredentialStep: a reset (an old task to replace) creates a new task, so -1 is sent.
    createTaskOnServer(okHttpClientManager.instance, token, if (oldTaskId == -1) taskQueue.idAtServer else -1, taskQueue.priority,
            groupIdAtServer, documentTypeIdAtServer,
            taskQueue.subject, taskQueue.uuid, fileExtension, measuredDuration,
            fileSizeInBytes, false, { awsCredential, fileId, iTranscribered, _ ->
      if (awsCredential == null) {
        // With no credential, no upload or reset happens in this handler.
        throw IllegalStateException("Credential is null")
      }
      val clientConfiguration: ClientConfiguration = ClientConfiguration()
      clientConfiguration.setConnectionTimeout(10*60*1000)/*10 min*/
      clientConfiguration.setSocketTimeout(10*60*1000)/*10 min*/
      val awsKey: BasicSessionCredentials = BasicSessionCredentials(awsCredential.accessKeyId, awsCredential.secretAccessKey, awsCredential.sessionToken)
      val amazonS3Config = AmazonS3Client(awsKey, clientConfiguration)
      amazonS3Config.setRegion(Region.getRegion(Regions.EU_WEST_1))
      // The object key is the server's file id plus the extension of the chosen master file.
      val putRequest = PutObjectRequest(awsCredential.bucketName, "$fileId.$fileExtension", masterFile)
      try {
      val transferManager: TransferManager = TransferManager(amazonS3Config)
        try {
          val upload = transferManager.upload(putRequest)
          // Blocks this worker thread until the upload finishes. Failures are only printed, so the
          // reset below runs either way when there is an old task.
          upload.waitForUploadResult()
        } finally {
          // Runs even when the upload throws, so the transfer manager's threads are always
          // released.
          transferManager.shutdownNow()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }

      // The flag from the server response is passed on, and the empty handlers mean the reset's
      // outcome is ignored.
      if (oldTaskId != -1) resetTaskIfNeededRequest(okHttpClientManager.instance, iTranscribered, oldTaskId, token, success = { }, error = {  }, attempt =  {  })
    }, error = {},
            attempt = {})
  }

}
