// Stand-in for the AWS SDK's AmazonS3Client (the AWS Android SDK is not served, and S3 can't be reached
// here): objects are stored as files under <aws.stub.dir>/<bucket>/<key> (system property aws.stub.dir,
// default target/aws-stub). As S3 does, a put without credentials, or whose Content-MD5 is malformed or
// does not match the bytes sent, is refused with an AmazonS3Exception and nothing is stored.
// Multipart uploads keep their parts under <aws.stub.dir>/.multipart/<uploadId>/ until completed, so
// another client (after a restart) can go on with them; completing assembles the object from the listed
// parts in order. An unknown or finished uploadId gives "NoSuchUpload". Session tokens that end in
// "-<epoch seconds>" (as the app server stand-in hands them out) are refused with "ExpiredToken" after
// that time. Bytes sent are reported to the request's progress listener.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonS3Client {
    public static final String STORE_DIR_PROPERTY = "aws.stub.dir";

    private static final Pattern TOKEN_EXPIRY = Pattern.compile("-(\\d+)$");
    private static final int PROGRESS_STEP = 8192;

    private final BasicSessionCredentials credentials;
    /**
     * Kept but never read, so its timeouts, retries and other settings have no effect here, unlike
     * the SDK, which applies them to its connections.
     */
    private final ClientConfiguration configuration;
    private Region region;
    private volatile boolean shutDown;

    public AmazonS3Client(BasicSessionCredentials credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
    }

    /**
     * The region is only stored and no call reads it, whereas the SDK's setRegion picks the
     * endpoint the client sends its requests to.
     */
    public void setRegion(Region region) {
        this.region = region;
    }

    private static File objectFile(String bucketName, String key) {
        return new File(new File(System.getProperty(STORE_DIR_PROPERTY, "target/aws-stub"), bucketName), key);
    }

    private static File uploadDir(String uploadId) {
        return new File(new File(System.getProperty(STORE_DIR_PROPERTY, "target/aws-stub"), ".multipart"), uploadId);
    }

    /** Refuses calls after shutdown, without credentials, or with an expired session token. */
    private void checkCredentials() {
        if (shutDown) {
            throw new AmazonClientException("The client has been shut down");
        }
        if (credentials == null || isEmpty(credentials.getAWSAccessKeyId()) || isEmpty(credentials.getSessionToken())) {
            throw error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        }
        Matcher expiry = TOKEN_EXPIRY.matcher(credentials.getSessionToken());
        if (expiry.find() && Long.parseLong(expiry.group(1)) * 1000 <= System.currentTimeMillis()) {
            throw error(400, "ExpiredToken", "The provided token has expired.");
        }
    }

    public void shutdown() {
        shutDown = true;
    }

    /**
     * Returns nothing, unlike the SDK's putObject, which returns a PutObjectResult carrying the
     * entity tag and other response headers.
     */
    public void putObject(PutObjectRequest request) {
        checkCredentials();
        if (isEmpty(request.getBucketName())) {
            throw new AmazonClientException("The bucket name parameter must be specified when uploading an object");
        }
        if (isEmpty(request.getKey())) {
            throw new AmazonClientException("The key parameter must be specified when uploading an object");
        }
        File source = request.getFile();
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(source.toPath());
        } catch (IOException e) {
            throw new AmazonClientException("Unable to calculate MD5 hash: " + e.getMessage(), e);
        }
        ObjectMetadata metadata = request.getMetadata();
        String contentMd5 = metadata == null ? null : metadata.getContentMD5();
        checkDigest(contentMd5, bytes);
        File target = objectFile(request.getBucketName(), request.getKey());
        try {
            Files.createDirectories(target.getParentFile().toPath());
            File partial = new File(target.getPath() + ".part");
            Files.write(partial.toPath(), bytes);
            Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store the object: " + e.getMessage(), e);
        }
        reportProgress(request.getGeneralProgressListener(), bytes.length);
    }

    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        checkCredentials();
        if (isEmpty(request.getBucketName()) || isEmpty(request.getKey())) {
            throw new AmazonClientException("The bucket name and key must be specified when initiating a multipart upload");
        }
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        File dir = uploadDir(uploadId);
        try {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, "target").toPath(),
                    (request.getBucketName() + "\n" + request.getKey()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to start the upload: " + e.getMessage(), e);
        }
        return new InitiateMultipartUploadResult(uploadId);
    }

    public UploadPartResult uploadPart(UploadPartRequest request) {
        checkCredentials();
        File dir = openUpload(request.getUploadId(), request.getBucketName(), request.getKey());
        if (request.getPartNumber() < 1 || request.getPartNumber() > 10000) {
            throw error(400, "InvalidArgument", "Part number must be an integer between 1 and 10000, inclusive");
        }
        byte[] bytes;
        try {
            bytes = readPart(request.getInputStream(), request.getPartSize());
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read the part: " + e.getMessage(), e);
        }
        if (bytes.length != request.getPartSize()) {
            throw error(400, "IncompleteBody", "You did not provide the number of bytes specified by the Content-Length HTTP header");
        }
        checkDigest(request.getMd5Digest(), bytes);
        try {
            Files.write(new File(dir, String.valueOf(request.getPartNumber())).toPath(), bytes);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store the part: " + e.getMessage(), e);
        }
        reportProgress(request.getGeneralProgressListener(), bytes.length);
        return new UploadPartResult(new PartETag(request.getPartNumber(), hex(md5(bytes))));
    }

    /** Joins the listed parts, which must be stored with those entity tags and in ascending order. */
    public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) {
        checkCredentials();
        File dir = openUpload(request.getUploadId(), request.getBucketName(), request.getKey());
        List<PartETag> parts = request.getPartETags();
        if (parts == null || parts.isEmpty()) {
            throw error(400, "MalformedXML", "The XML you provided was not well-formed or did not validate against our published schema.");
        }
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        File target = objectFile(request.getBucketName(), request.getKey());
        File partial = new File(target.getPath() + ".part");
        try {
            Files.createDirectories(target.getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(partial.toPath())) {
                int previous = 0;
                // No minimum part size is checked here, whereas S3 refuses with EntityTooSmall a
                // completion in which any part but the last is under 5 MiB.
                for (PartETag part : parts) {
                    if (part.getPartNumber() <= previous) {
                        throw error(400, "InvalidPartOrder", "The list of parts was not in ascending order.");
                    }
                    previous = part.getPartNumber();
                    File stored = new File(dir, String.valueOf(part.getPartNumber()));
                    byte[] bytes = stored.exists() ? Files.readAllBytes(stored.toPath()) : null;
                    if (bytes == null || !hex(md5(bytes)).equals(part.getETag())) {
                        throw error(400, "InvalidPart", "One or more of the specified parts could not be found.");
                    }
                    digests.write(md5(bytes));
                    out.write(bytes);
                }
            }
            Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) f.delete();
            dir.delete();
        } catch (IOException e) {
            partial.delete();
            throw new AmazonClientException("Unable to store the object: " + e.getMessage(), e);
        } catch (AmazonS3Exception e) {
            partial.delete();
            throw e;
        }
        return new CompleteMultipartUploadResult(request.getBucketName(), request.getKey(),
                hex(md5(digests.toByteArray())) + "-" + parts.size());
    }

    private static File openUpload(String uploadId, String bucketName, String key) {
        File dir = isEmpty(uploadId) ? null : uploadDir(uploadId);
        byte[] target = null;
        try {
            if (dir != null && dir.isDirectory()) target = Files.readAllBytes(new File(dir, "target").toPath());
        } catch (IOException ignored) {
        }
        if (target == null || !new String(target, StandardCharsets.UTF_8).equals(bucketName + "\n" + key)) {
            throw error(404, "NoSuchUpload", "The specified upload does not exist. The upload ID may be invalid, or the upload may have been aborted or completed.");
        }
        return dir;
    }

    private static byte[] readPart(InputStream in, long size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[PROGRESS_STEP];
        long left = size;
        int n;
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
            out.write(buffer, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    private static void checkDigest(String contentMd5, byte[] bytes) {
        if (contentMd5 == null) return;
        byte[] expected;
        try {
            expected = Base64.getDecoder().decode(contentMd5);
        } catch (IllegalArgumentException e) {
            expected = null;
        }
        if (expected == null || expected.length != 16) {
            throw error(400, "InvalidDigest", "The Content-MD5 you specified was invalid.");
        }
        if (!Arrays.equals(expected, md5(bytes))) {
            throw error(400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
        }
    }

    /**
     * Every event is sent only after the bytes are stored, so a listener sees no progress while a
     * transfer is under way, unlike the SDK, which reports as the body is sent.
     */
    private static void reportProgress(ProgressListener listener, long bytes) {
        if (listener == null) return;
        for (long sent = 0; sent < bytes; sent += PROGRESS_STEP) {
            listener.progressChanged(new ProgressEvent(Math.min(PROGRESS_STEP, bytes - sent)));
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static AmazonS3Exception error(int status, String code, String message) {
        AmazonS3Exception e = new AmazonS3Exception(message);
        e.setStatusCode(status);
        e.setErrorCode(code);
        return e;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
