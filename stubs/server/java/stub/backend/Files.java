// Stand-in for the app's backend: the files it hands out (images, audio, video, the update APK), made in code.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Raw;
import stub.backend.Routes.Req;

class Files {

    // 最小的 mp4 头（ftyp）
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    // /files/<name>：按扩展名给出内容
    static Object serve(Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "png":
            case "jpg":
                return new Raw("image/png", png(name));
            case "wav":
            case "mp3":
                return new Raw("audio/wav", wav());
            case "mp4":
                return new Raw("video/mp4", MP4);
            case "apk":
                return new Raw("application/vnd.android.package-archive", ("stand-in apk " + name).getBytes(StandardCharsets.UTF_8));
            default:
                throw new Fail(404, "no such file: " + name);
        }
    }

    // 媒体时长（毫秒）：音频按 wav 的字节数（8000 字节每秒），视频 10 秒
    static int duration(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return ext.equals("wav") || ext.equals("mp3") ? (wav().length - 44) / 8 : ext.equals("mp4") ? 10000 : 0;
    }

    // 纯色 PNG：颜色随文件名，大小取名字里的 WxH（默认 120x120）
    static byte[] png(String name) throws IOException {
        int w = 120, h = 120;
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
            dz.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // 3 秒 440Hz 的 WAV（8kHz，8 位，单声道）
    static byte[] wav() {
        int n = 8000 * 3;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }
}
