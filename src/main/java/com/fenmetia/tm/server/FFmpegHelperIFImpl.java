/*
 * Compresses video attachments to H.264 through the ffmpeg wrapper library. At startup, setup
 * builds the FFmpeg and FFprobe handles from the configured paths. If the ffmpeg path is empty or
 * setup throws, ffmpeg stays null and compressToH264 just logs and returns.
 * compressVideoAttachment encodes the stored file into a sibling temp file, and its completion
 * handler moves the result over the original and updates the attachment record. The async variant
 * queues that work on a single-thread pool, so conversions run one at a time in submit order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.FFmpegUtils;
import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.builder.FFmpegOutputBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.bramp.ffmpeg.probe.FFmpegProbeResult;
import net.bramp.ffmpeg.progress.Progress;
import net.bramp.ffmpeg.progress.ProgressListener;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FFmpegHelperIFImpl implements FFmpegHelperIF {
    private static final Logger logger = LoggerFactory.getLogger(FFmpegHelperIFImpl.class);
    private FFmpeg ffmpeg;
    private FFprobe ffprobe;

    /**
     * One worker thread. At destroy, shutdownNow interrupts the running job and discards any
     * queued ones.
     */
    private ExecutorService executorService;
    
    @Autowired
    private Application app;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private AttachmentDaoIF attachmentDaoIF;
    

    @PostConstruct
    public void setup() {
        // add other convert tasks here if necessary
        executorService = Executors.newFixedThreadPool(1);

        try {
            String path = this.app.getFFmpegPath();
            // An empty path disables conversion: ffmpeg stays null, so isFFmpegAvailable returns
            // false.
            if (path.isEmpty())
                return;

            this.ffmpeg = new FFmpeg(path);
            this.ffprobe = new FFprobe(this.app.getFFprobePath());
            logger.info("found ffmpeg at {} and ffprobe at: {}", this.app.getFFmpegPath(), this.app.getFFprobePath());
        } catch (Exception e) {
            logger.error("fail to setup ffmpeg", e);
        }
    }

    @PreDestroy
    private void shutdown() {
        executorService.shutdownNow();
    }

    @Override
    public boolean isFFmpegAvailable() {
        return this.ffmpeg != null;
    }

    @Override
    public void compressToH264(String inputPath, String outputPath, FFmpegCompressResultHandler handler) throws IOException {
        // Without ffmpeg the handler is never called, so the original file and record stay as they
        // are.
        if (!isFFmpegAvailable()) {
            logger.warn("ffmpeg not setup");
            return;
        }

        FFmpegBuilder builder = new FFmpegBuilder()
            .setInput(inputPath)
            .overrideOutputFiles(true)
            .addOutput(outputPath)
            .setVideoCodec("libx264")
            .done();

        // The probe comes first because its duration is the denominator for every progress
        // percentage.
        FFmpegProbeResult probeResult = this.ffprobe.probe(inputPath);
        // Converts seconds to nanoseconds to match out_time_ns. For example, 12.5 s becomes
        // 1.25e10 ns.
        final double durationNs = probeResult.getFormat().duration * TimeUnit.SECONDS.toNanos(1);
        FFmpegExecutor executor = new FFmpegExecutor(this.ffmpeg, this.ffprobe);
        FFmpegJob job = executor.createJob(builder, new ProgressListener() {
            private double p = 0;

            @Override
            public void progress(Progress progress) {
                // Fraction done, e.g. 5e9 / 1.25e10 = 0.4.
                double percentage = progress.out_time_ns / durationNs;

                // Logs only after at least one more percentage point, or at END. For example, with
                // last 0.40, 0.405 is skipped but 0.415 is logged and becomes the new p.
                if ((percentage - p) * 100 >= 1.0 || progress.status == Progress.Status.END) {
                    logger.info(
                        String.format(
                            "[%.0f%%] status:%s frame:%d time:%s ms fps:%.0f speed:%.2fx",
                            percentage * 100, progress.status, progress.frame,
                            FFmpegUtils.toTimecode(progress.out_time_ns, TimeUnit.NANOSECONDS),
                            progress.fps.doubleValue(), progress.speed
                        )
                    );
                    p = percentage;
                }

                // Success work happens only here, on the END status reported by the listener.
                if (progress.status == Progress.Status.END) {
                    handler.done(inputPath, outputPath);
                }
            }
        });
        // Runs on the calling thread and blocks until ffmpeg finishes.
        job.run();
    }

    @Override
    public void compressVideoAttachment(Company company, Attachment attachment) throws IOException {
        String saveInFolder = this.companyIF.getCompanyAttachmentDir(company);
        // The stored file is named by the attachment key, with no extension.
        String key = String.valueOf(attachment.getAttachmentObjKey());
        Path attachmentPath = Paths.get(saveInFolder, key);
        // The temp output sits in the same folder, e.g. key 42 gives "42-temp.mp4".
        Path tempOutputPath = Paths.get(saveInFolder, key + "-temp.mp4");

        this.compressToH264(attachmentPath.toString(), tempOutputPath.toString(), (String inputPath, String outputPath) ->  {
            try {
                Path p1 = Paths.get(inputPath);
                Path p2 = Paths.get(outputPath);
                // Size is read from the encoded file before the move and stored as the
                // attachment's new size.
                long size = FileUtils.sizeOf(p2.toFile());
                // Overwrites the original under its key name, so later reads get the MP4.
                Files.move(p2, p1, StandardCopyOption.REPLACE_EXISTING);
                String newFileName = attachment.getFileName();
                // Keeps the user-facing file name but sets the type fields to MP4 and video/mp4.
                this.attachmentDaoIF.updateAttachment(attachment.getAttachmentObjKey(), newFileName, "MP4", "video/mp4", size);
                logger.info("attachment {} convert to h264 done: New Size: {}", attachment.getAttachmentObjKey(), size);
            } catch (Exception e) {
                // Failures are only logged. If the move fails, the database record is not updated.
                logger.error("fail to replace input file", e);
            }
        });
    }

    @Override
    public void compressVideoAttachmentAsync(Company company, Attachment attachment) {
        // The returned Future is ignored, so errors are caught and logged inside the task.
        this.executorService.submit(() -> {
            try {
                this.compressVideoAttachment(company, attachment);
            } catch (Exception e) {
                logger.error("fail to compress video attachment", e);
            }
        });
    }

    /**
     * Receives the same input and output paths that were passed to compressToH264.
     */
    public static interface FFmpegCompressResultHandler {
        void done(String input, String output);
    }
}
