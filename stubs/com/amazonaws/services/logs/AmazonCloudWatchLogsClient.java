// Stand-in for the AWS CloudWatch Logs client (the AWS Android SDK is not served). It keeps the log groups
// and streams in a local folder: the system property aws.stub.dir (default target/aws-stub), under logs/,
// one folder per log group, one <stream>.log file per stream with one "<timestamp>\t<message>" line per
// event, and <stream>.token with the sequence token the stream's next put must carry. Every call is
// written to logs/requests.log with the access key it was signed with. It answers as the service does:
// missing group or stream, wrong sequence token, existing resource, empty credentials and events outside
// the accepted time window.
package com.amazonaws.services.logs;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.logs.model.CreateLogGroupRequest;
import com.amazonaws.services.logs.model.CreateLogStreamRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsResult;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.InputLogEvent;
import com.amazonaws.services.logs.model.InvalidSequenceTokenException;
import com.amazonaws.services.logs.model.LogGroup;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.PutLogEventsRequest;
import com.amazonaws.services.logs.model.PutLogEventsResult;
import com.amazonaws.services.logs.model.RejectedLogEventsInfo;
import com.amazonaws.services.logs.model.ResourceNotFoundException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmazonCloudWatchLogsClient {
    public static final String DIR_PROPERTY = "aws.stub.dir";
    private static final String DEFAULT_DIR = "target/aws-stub";
    private static final long MAX_AGE_MS = 14L * 24 * 60 * 60 * 1000;
    private static final long MAX_AHEAD_MS = 2L * 60 * 60 * 1000;
    private static final Object LOCK = new Object();

    private final BasicSessionCredentials credentials;
    private String region = "us-east-1";
    private boolean shutdown;

    public AmazonCloudWatchLogsClient(BasicSessionCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region.getName();
    }

    public void shutdown() {
        shutdown = true;
    }

    /** The folder the log groups live in. */
    public static File logsDir() {
        return new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR), "logs");
    }

    public PutLogEventsResult putLogEvents(PutLogEventsRequest request) {
        synchronized (LOCK) {
            check("PutLogEvents " + request.getLogGroupName() + " " + request.getLogStreamName());
            File stream = streamFile(request.getLogGroupName(), request.getLogStreamName());
            if (!stream.getParentFile().isDirectory()) {
                throw new ResourceNotFoundException("The specified log group does not exist.");
            }
            if (!stream.isFile()) {
                throw new ResourceNotFoundException("The specified log stream does not exist.");
            }
            String expected = readToken(request.getLogGroupName(), request.getLogStreamName());
            String given = request.getSequenceToken();
            if (expected == null ? given != null : !expected.equals(given)) {
                InvalidSequenceTokenException e = new InvalidSequenceTokenException(
                        "The given sequenceToken is invalid. The next expected sequenceToken is: " + expected);
                e.setExpectedSequenceToken(expected);
                throw e;
            }
            List<InputLogEvent> events = request.getLogEvents();
            if (events == null || events.isEmpty()) {
                throw serviceError("InvalidParameterException", "At least one log event is required.");
            }
            long now = System.currentTimeMillis();
            Integer tooOldEnd = null;
            Integer tooNewStart = null;
            StringBuilder lines = new StringBuilder();
            // Unlike the service, which rejects a batch of more than 10,000 events, more than
            // 1,048,576 bytes, or spanning more than 24 hours, this stub accepts a batch of any
            // size and span.
            for (int i = 0; i < events.size(); i++) {
                InputLogEvent event = events.get(i);
                Long timestamp = event.getTimestamp();
                if (timestamp == null || event.getMessage() == null) {
                    throw serviceError("InvalidParameterException", "Each log event needs a message and a timestamp.");
                }
                if (i > 0 && timestamp < events.get(i - 1).getTimestamp()) {
                    throw serviceError("InvalidParameterException", "Log events in a single PutLogEvents request must be in chronological order.");
                }
                if (timestamp < now - MAX_AGE_MS) {
                    tooOldEnd = i + 1;
                } else if (timestamp > now + MAX_AHEAD_MS) {
                    if (tooNewStart == null) tooNewStart = i;
                } else {
                    lines.append(timestamp).append('\t')
                            .append(event.getMessage().replace("\\", "\\\\").replace("\n", "\\n"))
                            .append('\n');
                }
            }
            append(stream, lines.toString());
            String next = String.format("%056d", expected == null ? 1 : Long.parseLong(expected) + 1);
            write(tokenFile(request.getLogGroupName(), request.getLogStreamName()), next);

            PutLogEventsResult result = new PutLogEventsResult();
            result.setNextSequenceToken(next);
            // The service also reports events older than the group's retention period through
            // expiredLogEventEndIndex; no retention is kept here, so that index is never set.
            if (tooOldEnd != null || tooNewStart != null) {
                RejectedLogEventsInfo rejected = new RejectedLogEventsInfo();
                rejected.setTooOldLogEventEndIndex(tooOldEnd);
                rejected.setTooNewLogEventStartIndex(tooNewStart);
                result.setRejectedLogEventsInfo(rejected);
            }
            return result;
        }
    }

    public DescribeLogGroupsResult describeLogGroups(DescribeLogGroupsRequest request) {
        synchronized (LOCK) {
            String prefix = request.getLogGroupNamePrefix() == null ? "" : request.getLogGroupNamePrefix();
            check("DescribeLogGroups " + prefix);
            List<LogGroup> groups = new ArrayList<>();
            // Every matching group comes back in one result with only its name, whereas the
            // service pages at most 50 per call with a nextToken and fills in fields such as the
            // ARN.
            for (String name : sortedNames(logsDir(), true)) {
                if (name.startsWith(prefix)) {
                    LogGroup group = new LogGroup();
                    group.setLogGroupName(name);
                    groups.add(group);
                }
            }
            DescribeLogGroupsResult result = new DescribeLogGroupsResult();
            result.setLogGroups(groups);
            return result;
        }
    }

    public DescribeLogStreamsResult describeLogStreams(DescribeLogStreamsRequest request) {
        synchronized (LOCK) {
            String prefix = request.getLogStreamNamePrefix() == null ? "" : request.getLogStreamNamePrefix();
            check("DescribeLogStreams " + request.getLogGroupName() + " " + prefix);
            File group = new File(logsDir(), encode(request.getLogGroupName()));
            if (!group.isDirectory()) {
                throw new ResourceNotFoundException("The specified log group does not exist.");
            }
            List<LogStream> streams = new ArrayList<>();
            // Streams are returned the same way: all at once, with only name and upload token, and
            // no paging or timestamps.
            for (String name : sortedNames(group, false)) {
                if (name.startsWith(prefix)) {
                    LogStream stream = new LogStream();
                    stream.setLogStreamName(name);
                    stream.setUploadSequenceToken(readToken(request.getLogGroupName(), name));
                    streams.add(stream);
                }
            }
            DescribeLogStreamsResult result = new DescribeLogStreamsResult();
            result.setLogStreams(streams);
            return result;
        }
    }

    public void createLogGroup(CreateLogGroupRequest request) {
        synchronized (LOCK) {
            check("CreateLogGroup " + request.getLogGroupName());
            // The service accepts only 1 to 512 letters, digits and the characters _ - / . #,
            // while any name is taken here and stored under its URL-encoded form.
            File group = new File(logsDir(), encode(request.getLogGroupName()));
            if (group.isDirectory()) {
                throw serviceError("ResourceAlreadyExistsException", "The specified log group already exists");
            }
            if (!group.mkdirs()) {
                throw new AmazonClientException("Unable to create " + group);
            }
        }
    }

    public void createLogStream(CreateLogStreamRequest request) {
        synchronized (LOCK) {
            check("CreateLogStream " + request.getLogGroupName() + " " + request.getLogStreamName());
            File stream = streamFile(request.getLogGroupName(), request.getLogStreamName());
            if (!stream.getParentFile().isDirectory()) {
                throw new ResourceNotFoundException("The specified log group does not exist.");
            }
            if (stream.isFile()) {
                throw serviceError("ResourceAlreadyExistsException", "The specified log stream already exists");
            }
            write(stream, "");
        }
    }

    // Every call is recorded with its region and access key; a shut-down client or empty credentials
    // are refused as the SDK and the service refuse them.
    private void check(String call) {
        if (shutdown) {
            throw new AmazonClientException("The client has been shut down");
        }
        File dir = logsDir();
        dir.mkdirs();
        String key = credentials == null ? null : credentials.getAWSAccessKeyId();
        append(new File(dir, "requests.log"), call + " region=" + region + " key=" + key + "\n");
        if (key == null || key.isEmpty() || credentials.getAWSSecretKey() == null
                || credentials.getAWSSecretKey().isEmpty()) {
            throw serviceError("UnrecognizedClientException", "The security token included in the request is invalid.");
        }
    }

    /**
     * Only the error code is set: the SDK throws typed classes such as InvalidParameterException
     * or ResourceAlreadyExistsException and fills in status 400 and the service name, while here
     * the status stays 0 and the service name null.
     */
    private static AmazonServiceException serviceError(String code, String message) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setErrorCode(code);
        return e;
    }

    private static File streamFile(String group, String stream) {
        return new File(new File(logsDir(), encode(group)), encode(stream) + ".log");
    }

    private static File tokenFile(String group, String stream) {
        return new File(new File(logsDir(), encode(group)), encode(stream) + ".token");
    }

    private static String readToken(String group, String stream) {
        File token = tokenFile(group, stream);
        if (!token.isFile()) return null;
        try {
            return new String(Files.readAllBytes(token.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + token, e);
        }
    }

    private static List<String> sortedNames(File dir, boolean directories) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return names;
        Arrays.sort(files);
        for (File file : files) {
            if (directories && file.isDirectory()) {
                names.add(decode(file.getName()));
            } else if (!directories && file.isFile() && file.getName().endsWith(".log")) {
                String name = file.getName();
                names.add(decode(name.substring(0, name.length() - 4)));
            }
        }
        return names;
    }

    private static void append(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to write " + file, e);
        }
    }

    private static void write(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to write " + file, e);
        }
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
