/*
 * Sends WhisperLog entries to a per-user CloudWatch Logs stream and reports the outcome as an
 * AWSLogStatus through callbacks. send is the entry point: it gets a credential from the caller's
 * checkCredential callback, builds the client if none exists, and hands the logs to uploadLogs.
 * uploadLogs turns the logs into sorted events, puts them with the stored sequence token and maps
 * each outcome to a status. send reacts to that status by creating a missing group or stream,
 * rebuilding the client on an expired token, or shutting the client down and passing the status
 * on. The client, the last sequence token and the in-flight log hashes live on the singleton and
 * are shared by every call.
 */
package com.garmevex.dictate.rules.domain.request

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.amazonaws.services.logs.model.CreateLogGroupRequest
import com.amazonaws.services.logs.model.CreateLogStreamRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsResult
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest
import com.amazonaws.services.logs.model.DescribeLogStreamsResult
import com.amazonaws.services.logs.model.InputLogEvent
import com.amazonaws.services.logs.model.InvalidSequenceTokenException
import com.amazonaws.services.logs.model.PutLogEventsRequest
import com.amazonaws.services.logs.model.PutLogEventsResult
import com.amazonaws.services.logs.model.ResourceNotFoundException
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.WhisperLog

object AWSLogsManager {
    /**
     * Built lazily by send from session credentials, then shut down and set to null when a send
     * reports its status, so the next send builds a fresh one from the current credential.
     */
    private var awsCloudWatchClient: AmazonCloudWatchLogsClient? = null
    /**
     * Last sequence token learned from a put, a token mismatch or a stream description; it is
     * passed to the next put, and an empty value means the request carries no token.
     */
    private var oldSequenceToken = ""
    /**
     * Hash codes of logs currently claimed by some uploadLogs call; a log whose hash is here is
     * skipped by other calls until the claiming call releases it.
     */
    private var logHashesUploading = mutableListOf<Int>()

    /**
     * Every path ends in one call to completed, either directly or through the retry after a token
     * mismatch.
     */
    internal fun uploadLogs(client: AmazonCloudWatchLogsClient,
                   whispers: List<WhisperLog>,
                   logGroupName: String,
                   logStreamName: String,
                   newSequenceToken: String,
                   completed: (AWSLogStatus) -> Unit) {
        val hashes = whispers.map { it.hashCode() }
        val doneHashes = mutableListOf<Int>()
        val claimedHashes = mutableListOf<Int>()
        // Each hash not yet claimed is claimed for this call; a hash already claimed elsewhere
        // goes to doneHashes, so that log is left to the other call.
        hashes.forEach {
            if (!logHashesUploading.contains(it)) {
                logHashesUploading.add(it)
                claimedHashes.add(it)
            } else
                doneHashes.add(it)
        }

        // Releases only this call's own claims, so hashes held by other in-flight calls stay
        // blocked.
        val cleanUploadingLogHashes = {
            claimedHashes.forEach {
                if (logHashesUploading.contains(it))
                    logHashesUploading.remove(it)
            }
        }

        val whispersFiltered = whispers.filter { return@filter !doneHashes.contains(it.hashCode()) }
        // If no log is left after filtering, nothing is put and BUSY is reported.
        if (whispersFiltered.isEmpty()) {
            completed(AWSLogStatus.BUSY)
            return
        }

        val logEvents: MutableList<InputLogEvent> = ArrayList()
        whispersFiltered.forEach { whisper ->
            val logEvent = InputLogEvent()
            val taskId = whisper.taskId
            // Example: taskId 7, uuid "a1" and description "sync" give "[TaskId: 7] [a1] sync";
            // taskId -1 with an empty uuid gives just "sync".
            val taskIdSubString = if (taskId > -1) "[TaskId: $taskId] " else ""
            val uuid = whisper.uuid
            logEvent.message = if (uuid.isEmpty()) taskIdSubString + whisper.description else taskIdSubString + "[$uuid] " + whisper.description
            // The timestamp is the date in epoch milliseconds, or null when the log has no date.
            logEvent.timestamp = whisper.date?.time
            logEvents.add(logEvent)
        }

        // CloudWatch Logs requires the events of one put to be in chronological order, so the
        // batch is sorted by timestamp before the request is built.
        logEvents.sortBy { it.timestamp }

        val eventsRequest = PutLogEventsRequest(logGroupName, logStreamName, logEvents)
        // An empty token is left off the request, which is how a put to a stream with no events
        // yet is sent.
        if (newSequenceToken.isNotEmpty())
            eventsRequest.sequenceToken = newSequenceToken
        var eventsResponse: PutLogEventsResult? = null
        // The narrower exceptions are caught first: InvalidSequenceTokenException and
        // ResourceNotFoundException are service exceptions, and AmazonServiceException is a client
        // exception, so the order decides which handler runs.
        try {
            eventsResponse = client.putLogEvents(eventsRequest)
        } catch (ie: InvalidSequenceTokenException) {
            // Bad sequence token, expecting the next sequence token
            cleanUploadingLogHashes()

            // The hashes are released before the retry. Otherwise the retry would find its own
            // logs marked as uploading, filter them all out and report BUSY. A stream that has
            // had no put yet expects no token (null), which the retry sends as "".
            val expectedToken: String = ie.expectedSequenceToken ?: ""
            oldSequenceToken = expectedToken
            // The expected token is stored and the same filtered logs are put again with it; the
            // retry reports to the same completed.
            uploadLogs(client, whispersFiltered, logGroupName, logStreamName, expectedToken, completed)
            return
        } catch (rnfe: ResourceNotFoundException) { // log stream hasn't created yet
            cleanUploadingLogHashes()
            completed(AWSLogStatus.NO_RESOURCE_FOUND)
            return
        } catch (ase: AmazonServiceException) {
            // Only an expired token is singled out; any other service error, like a client error,
            // leaves eventsResponse null and falls through to FAILED below.
            if (ase.errorCode == AmazonServiceExceptionErrorCode.EXPIRED_TOKEN_EXCEPTION.message) {
                cleanUploadingLogHashes()
                completed(AWSLogStatus.EXPIRED_TOKEN)
                return
            }
        } catch (ce: AmazonClientException) {

        }

        // Claims are released before any status is reported, so a resend started from completed
        // can claim these logs again.
        cleanUploadingLogHashes()

        if (eventsResponse != null) {
            // rejectedLogEventsInfo is set when some events were refused, and the whole batch is
            // then reported as FAILED.
            if (eventsResponse.rejectedLogEventsInfo != null) {
                completed(AWSLogStatus.FAILED)
                return
            }
        } else {
            completed(AWSLogStatus.FAILED)
            return
        }

        // The next token is kept so the following put on this stream can send it.
        if (eventsResponse.nextSequenceToken != null)
            oldSequenceToken = eventsResponse.nextSequenceToken

        completed(AWSLogStatus.SUCCESS)
        return
    }

    /**
     * Everything below runs inside the callback given to checkCredential, which is called with
     * false, so nothing is uploaded unless that callback is invoked with a credential.
     */
    fun send(userId: Int, whispers: List<WhisperLog>, checkCredential: ((Boolean, (Credential) -> Unit) -> Unit), completed: (AWSLogStatus) -> Unit) {
        val self = this

        checkCredential(false) { credential ->
            if (this.awsCloudWatchClient == null) {
                val awsCredentials = BasicSessionCredentials(credential.accessKeyId, credential.secretAccessKey, credential.sessionToken)
                this.awsCloudWatchClient = AmazonCloudWatchLogsClient(awsCredentials)
                this.awsCloudWatchClient?.setRegion(Region.getRegion(Regions.EU_WEST_1))
            }

            val logGroupName = if (isServerAddressProduction()) "MobileLog" else "MobileLog-Dev"
            // Each user has its own stream, for example userId 42 gives "Upload-42", inside one
            // group picked by the result of isServerAddressProduction.
            val logStreamName = "Upload-$userId"
            // Declared first with an empty body so that the lambda assigned below can pass itself
            // to the upload retried after an expired token.
            var directUploadLogsCompleted: (AWSLogStatus) -> Unit = {}
            // After a missing group or stream was created, the upload reports to the caller as is,
            // but like every other end of a send it shuts the client down.
            val createdUploadLogsCompleted: (AWSLogStatus) -> Unit = { status ->
                this.awsCloudWatchClient?.shutdown()
                this.awsCloudWatchClient = null
                completed(status)
            }

            directUploadLogsCompleted = { status ->
                when (status) {
                    // The group or stream is missing. Group lookup matches by prefix, so
                    // "MobileLog" also returns "MobileLog-Dev"; the exact name is checked below
                    // before deciding to create the group.
                    AWSLogStatus.NO_RESOURCE_FOUND -> {
                        var describeResponse: DescribeLogGroupsResult? = null
                        val groupRequest = DescribeLogGroupsRequest()
                        groupRequest.logGroupNamePrefix = logGroupName
                        try {
                            describeResponse = this.awsCloudWatchClient?.describeLogGroups(groupRequest)
                        } catch (ce: AmazonClientException) {
                            createdUploadLogsCompleted(AWSLogStatus.FAILED)
                        }

                        // When describing failed, describeResponse stays null and the FAILED
                        // status above is the only report.
                        if (describeResponse != null) {
                            // Looks for the stream by exact name, since a prefix such as
                            // "Upload-4" also matches "Upload-42", and uploads to it with its
                            // token; otherwise it creates the stream and uploads there.
                            fun describeLogStreams(currentLogGroupName: String, currentLogStreamName: String) {
                                val streamRequest = DescribeLogStreamsRequest()
                                streamRequest.logGroupName = currentLogGroupName
                                streamRequest.logStreamNamePrefix = currentLogStreamName

                                var streamResult: DescribeLogStreamsResult? = null
                                try {
                                    streamResult = this.awsCloudWatchClient?.describeLogStreams(streamRequest)
                                } catch (ce: AmazonClientException) { }

                                if (streamResult != null) {
                                    val stream = streamResult.logStreams?.firstOrNull { it.logStreamName == currentLogStreamName }
                                    if (stream != null)
                                    {
                                        // A stream with no events yet has no token (null), as the next token after a put may be.
                                        this.oldSequenceToken = if (!stream.uploadSequenceToken.isNullOrEmpty()) stream.uploadSequenceToken else this.oldSequenceToken
                                        this.awsCloudWatchClient?.let {
                                            // The status goes to the caller as is, so an expired
                                            // token or missing resource on this upload is
                                            // reported without another retry.
                                            uploadLogs(it, whispers, currentLogGroupName, currentLogStreamName, this.oldSequenceToken, createdUploadLogsCompleted)
                                            // let is inline, so this return leaves
                                            // describeLogStreams and the stream is not created
                                            // again.
                                            return
                                        } ?: run {

                                        }
                                    }
                                }

                                // No matching stream could be used, so create it and upload there
                                val creationRequest = CreateLogStreamRequest()
                                creationRequest.logGroupName = currentLogGroupName
                                creationRequest.logStreamName = currentLogStreamName

                                try {
                                    val client = this.awsCloudWatchClient
                                    if (client != null) {
                                        client.createLogStream(creationRequest)
                                        // The new stream gets oldSequenceToken; if that does not
                                        // match, the token-mismatch retry in uploadLogs resends
                                        // with the expected one.
                                        uploadLogs(client, whispers, currentLogGroupName, currentLogStreamName, this.oldSequenceToken, createdUploadLogsCompleted)
                                    }
                                } catch (ce: AmazonClientException) {
                                    ce.printStackTrace()
                                    createdUploadLogsCompleted(AWSLogStatus.FAILED)
                                }
                            }

                            // Creates the group and then goes through describeLogStreams, which
                            // finds no stream in the new group and so creates it before uploading.
                            fun createLogGroup(currentLogGroupName: String, currentLogStreamName: String) {
                                val creationRequest = CreateLogGroupRequest()
                                creationRequest.logGroupName = currentLogGroupName
                                try {
                                    this.awsCloudWatchClient?.createLogGroup(creationRequest)
                                    describeLogStreams(currentLogGroupName, currentLogStreamName)
                                } catch (ce: AmazonClientException) {
                                    createdUploadLogsCompleted(AWSLogStatus.FAILED)
                                }
                            }

                            // The group is created only when no returned group has exactly this
                            // name.
                            if (describeResponse.logGroups.none { it.logGroupName == logGroupName }) {
                                createLogGroup(logGroupName, logStreamName)
                            } else {
                                describeLogStreams(logGroupName, logStreamName)
                            }
                        }
                    }
                    // The session credentials expired: the client is dropped and checkCredential
                    // is called again, this time with true, to get a new credential.
                    AWSLogStatus.EXPIRED_TOKEN -> {
                        this.awsCloudWatchClient?.shutdown()
                        this.awsCloudWatchClient = null

                        checkCredential(true) { newCredential ->
                            this.awsCloudWatchClient?.shutdown()

                            val _awsCredentials = BasicSessionCredentials(newCredential.accessKeyId, newCredential.secretAccessKey, newCredential.sessionToken)
                            this.awsCloudWatchClient = AmazonCloudWatchLogsClient(_awsCredentials)
                            this.awsCloudWatchClient?.setRegion(Region.getRegion(Regions.EU_WEST_1))

                            // The token is cleared so the put carries none; a mismatch is then
                            // corrected by the retry in uploadLogs.
                            self.oldSequenceToken = ""

                            this.awsCloudWatchClient?.let {
                                // The retry reports to directUploadLogsCompleted, so a missing
                                // resource or another expiry on it is handled by this same when.
                                uploadLogs(it, whispers, logGroupName, logStreamName, self.oldSequenceToken, directUploadLogsCompleted)
                                return@checkCredential
                            } ?: run {

                            }
                        }
                    }
                    else -> {
                        // Every other status, such as SUCCESS, FAILED or BUSY, ends the send: the
                        // client is shut down and the status goes to the caller.
                        this.awsCloudWatchClient?.shutdown()
                        this.awsCloudWatchClient = null

                        completed(status)
                    }
                }
            }

            // Starts the first upload with the token stored from earlier sends; the client was
            // built above if it was missing.
            this.awsCloudWatchClient?.let {
                uploadLogs(it, whispers, logGroupName, logStreamName, this.oldSequenceToken, directUploadLogsCompleted)

                return@checkCredential
            } ?: run {

            }
        }
    }
}
