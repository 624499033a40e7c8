// Stand-in for DataFixerUpper: com.mojang.serialization.Codec (only NBT is needed here).
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.class_2520;

/** Turns values into NBT and back. */
public interface Codec<A> {

    Codec<String> STRING = of(class_2520.Str::new, nbt -> ((class_2520.Str) nbt).value());

    class_2520 encodeNbt(A value);

    /** The value of nbt; throws IllegalArgumentException when nbt doesn't fit. */
    A decodeNbt(class_2520 nbt);

    static <A> Codec<A> of(Function<A, class_2520> encoder, Function<class_2520, A> decoder) {
        return new Codec<>() {
            @Override
            public class_2520 encodeNbt(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeNbt(class_2520 nbt) {
                try {
                    return decoder.apply(nbt);
                } catch (ClassCastException e) {
                    // A mismatch throws here; DataFixerUpper codecs return an error DataResult
                    // instead.
                    throw new IllegalArgumentException("Not a valid value: " + nbt, e);
                }
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeNbt(from.apply(s)), nbt -> to.apply(decodeNbt(nbt)));
    }
}
