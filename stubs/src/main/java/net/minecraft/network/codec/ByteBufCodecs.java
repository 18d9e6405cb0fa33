// Stand-in for Minecraft's ByteBufCodecs: the basic codecs, with their size limits on both sides.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buf) {
            return FriendlyByteBuf.readVarLong(buf, 10);
        }

        @Override
        public void encode(ByteBuf buf, Long value) {
            FriendlyByteBuf.writeVarLong(buf, value);
        }
    };
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return (int) FriendlyByteBuf.readVarLong(buf, 5);
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            FriendlyByteBuf.writeVarLong(buf, value & 0xFFFFFFFFL);
        }
    };

    private ByteBufCodecs() {}

    /** UTF-8 text of at most {@code maxLength} characters. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buf) {
                int bytes = VAR_INT.decode(buf);
                // Limit errors here are IllegalArgumentException, while the game's codecs throw
                // Netty's DecoderException, so handlers catching that will miss these.
                if (bytes > maxLength * 3 || bytes < 0) {
                    throw new IllegalArgumentException("String too long: " + bytes + " bytes, max " + maxLength * 3);
                }
                String text = buf.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
                if (text.length() > maxLength) {
                    throw new IllegalArgumentException("String too long: " + text.length() + ", max " + maxLength);
                }
                return text;
            }

            @Override
            public void encode(ByteBuf buf, String value) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String too long: " + value.length() + ", max " + maxLength);
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            }
        };
    }

    private static int checkSize(int size, int max) {
        // Like the string limits, this throws IllegalArgumentException on both encode and decode,
        // where the game uses Netty's DecoderException and EncoderException.
        if (size > max || size < 0) throw new IllegalArgumentException(size + " elements exceeds the limit of " + max);
        return size;
    }

    /** A list of at most {@code max} values. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buf) {
                int size = checkSize(VAR_INT.decode(buf), max);
                List<V> out = new ArrayList<>(size);
                for (int i = 0; i < size; i++) out.add(element.decode(buf));
                return out;
            }

            @Override
            public void encode(B buf, List<V> value) {
                VAR_INT.encode(buf, checkSize(value.size(), max));
                for (V v : value) element.encode(buf, v);
            }
        };
    }

    /** A map of at most {@code max} entries. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec,
            StreamCodec<? super B, V> valueCodec, int max) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buf) {
                int size = checkSize(VAR_INT.decode(buf), max);
                M out = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) {
                    K key = keyCodec.decode(buf);
                    out.put(key, valueCodec.decode(buf));
                }
                return out;
            }

            @Override
            public void encode(B buf, M value) {
                VAR_INT.encode(buf, checkSize(value.size(), max));
                value.forEach((k, v) -> {
                    keyCodec.encode(buf, k);
                    valueCodec.encode(buf, v);
                });
            }
        };
    }
}
