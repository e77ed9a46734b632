package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;

import java.io.IOException;

/**
 * FFmpegHelper 接口
 * 提供 FFmpeg 视频压缩功能
 */
public interface FFmpegHelperIF {

    /**
     * 检查 FFmpeg 是否可用
     */
    boolean isFFmpegAvailable();

    /**
     * 压缩视频为 H.264 编码
     *
     * @param inputPath 输入文件路径
     * @param outputPath 输出文件路径
     * @param callback 压缩结果回调
     */
    void compressToH264(String inputPath, String outputPath, FFmpegHelperIFImpl.FFmpegCompressResultHandler callback) throws IOException;

    /**
     * 处理视频附件压缩
     *
     * @param company 公司信息
     * @param attachment 视频附件
     * @throws IOException if an I/O error occurs during compression
     */
    void compressVideoAttachment(Company company, Attachment attachment) throws IOException;

    /**
     * 异步处理视频附件压缩
     *
     * @param company 公司信息
     * @param attachment 视频附件
     */
    void compressVideoAttachmentAsync(Company company, Attachment attachment);
}
