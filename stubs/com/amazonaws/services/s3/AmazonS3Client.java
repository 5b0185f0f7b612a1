// Stand-in for the AWS SDK's AmazonS3Client (the AWS Android SDK is not served, and S3 can't be reached
// here): objects are stored as files under <aws.stub.dir>/<bucket>/<key> (system property aws.stub.dir,
// default target/aws-stub). As S3 does, a put without credentials, or whose Content-MD5 is malformed or
// does not match the bytes sent, is refused with an AmazonS3Exception and nothing is stored.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class AmazonS3Client {
    public static final String STORE_DIR_PROPERTY = "aws.stub.dir";

    private final BasicSessionCredentials credentials;
    private final ClientConfiguration configuration;
    private Region region;

    public AmazonS3Client(BasicSessionCredentials credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    private static File objectFile(String bucketName, String key) {
        return new File(new File(System.getProperty(STORE_DIR_PROPERTY, "target/aws-stub"), bucketName), key);
    }

    public void putObject(PutObjectRequest request) {
        if (credentials == null || isEmpty(credentials.getAWSAccessKeyId()) || isEmpty(credentials.getSessionToken())) {
            throw error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        }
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
        if (contentMd5 != null) {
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
        File target = objectFile(request.getBucketName(), request.getKey());
        try {
            Files.createDirectories(target.getParentFile().toPath());
            File partial = new File(target.getPath() + ".part");
            Files.write(partial.toPath(), bytes);
            Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store the object: " + e.getMessage(), e);
        }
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
