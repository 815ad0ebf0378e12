import com.peldato.xcwrapper.Segmenter;
import com.peldato.xcwrapper.SegmenterListener;
import com.peldato.xcwrapper.XCWrapper;
import com.peldato.xcwrapper.XCWrapperListener;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Recognizes a 16 kHz 16-bit mono WAV file with XCWrapper, then cuts it into segments with Segmenter.
 * Usage: java -cp xcwrapper-1.0.jar -Djava.library.path=DIR Example.java speech.wav
 */
public class Example
{
	public static void main(final String[] args) throws Exception {
		byte[] wav = Files.readAllBytes(Path.of(args[0]));
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int data = 12;
		while (!new String(wav, data, 4, "US-ASCII").equals("data")) {
			data += 8 + header.getInt(data + 4);
		}
		byte[] pcm = Arrays.copyOfRange(wav, data + 8, Math.min(wav.length, data + 8 + header.getInt(data + 4)));

		// One listener for both classes that prints each event with its arguments (audio as its size).
		Object listener = Proxy.newProxyInstance(Example.class.getClassLoader(),
			new Class<?>[] { XCWrapperListener.class, SegmenterListener.class }, (proxy, method, arguments) -> {
				StringBuilder line = new StringBuilder(method.getName());
				for (Object a : arguments == null ? new Object[0] : arguments) {
					line.append(' ').append(a instanceof byte[] ? ((byte[])a).length + " bytes" : a);
				}
				System.out.println(line);
				return null;
			});

		String grammar = "Hello, world!\thello world\nyes\nno";
		XCWrapper wrapper = XCWrapper.createXCWrapper(false, null, null);
		wrapper.setListener((XCWrapperListener)listener);
		wrapper.loadRecognizer(grammar);
		wrapper.feedDataResume(false, 0, 0);
		for (int i = 0; i < pcm.length; i += 3200) {
			wrapper.feedData(pcm, i, Math.min(3200, pcm.length - i));
		}
		wrapper.feedDataPause(false, true);
		System.out.println("normalizeSpoken: " + XCWrapper.normalizeSpoken("hello world", grammar));
		System.out.println("filter: " + wrapper.filter("she said hello world"));
		wrapper.release();

		Segmenter segmenter = Segmenter.createSegmenter(Segmenter.DATATYPE_LSB, "SAMPLESPERSEC=16000");
		segmenter.setListener((SegmenterListener)listener);
		segmenter.addData(pcm, pcm.length);
		// One second of silence ends speech that reaches the end of the file.
		segmenter.addData(new byte[32000], 32000);
		segmenter.release();
	}
}
