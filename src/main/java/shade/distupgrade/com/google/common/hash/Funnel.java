package shade.distupgrade.com.google.common.hash;

import java.io.Serializable;

import shade.distupgrade.com.google.common.annotations.Beta;

/**
 * An object which can send data from an object of type {@code T} into a {@link
 * PrimitiveSink}. Implementations should treat data that is received from the {@code from} object
 * as immutable because most hash functions require multiple passes over their input data.
 * 
 * <p>
 * An implementation corresponds to a particular strategy of serializing an object. If two objects
 * are only considered equal if they are of the exact same type, then the funnel should also. How
 * and whether the class of {@code T} is written to the {@code into} object should be carefully
 * considered. Careless type-erasure can lead to collisions that can potentially be exploited.
 * 
 * <p>
 * Multiple different {@code Funnel<T>} instances should be used for a given type {@code T} if there
 * are different ways in which an instance might be mapped to a stream of primitive values. For
 * example, one might define a social network user to be equivalent (and thus same hash code) based
 * on their email address alone. Someone else might define equivalence using the combination of
 * their name and birthdate. No single funnel is "correct" but both may be valuable in different
 * contexts.
 * 
 * <p>
 * Implementations of this interface are required to be <i>immutable</i>, and hence "thread safe."
 */
@Beta
public interface Funnel<T> extends Serializable {

    /**
     * Sends a stream of data from the {@code from} object into the receiving sink.
     * 
     * @param from the source of the data
     * @param into the new destination for the data
     */
    void funnel(T from, PrimitiveSink into);
}
