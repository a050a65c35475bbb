/*
 * Animates one float value along a fling that slows to rest, starting from a given value and
 * velocity. The constructor does all the planning up front. From the spline deceleration of the
 * velocity it derives the resting target and the duration, then it samples a final velocity at
 * that duration. Its working vectors live in the shared animationState. The per-frame methods only
 * read these fixed results: before the finish check passes they evaluate the fling curve at the
 * play time, and afterwards they return the stored final value and velocity.
 */
package app.animation

import I3.t_2
import app.animation.spec.AboutDialogBinding
import app.decay.FlingDecaySpec
import app.diagnostics.MultiCallbackAdapter
import app.fling.DecayConstants
import app.fling.FlingPhysics
import app.fling.FlingSplines
import app.math.Bounds
import app.wrapper.MultiDelegate
import kotlin.math.exp
import kotlin.math.sign

class FlingAnimation(decayWrapper: MultiDelegate, initialValue: Any, initialVelocity: AdSdkState) : VectorizedAnimation {
    val animationState = AboutDialogBinding().also {
        // The cast fails at construction if the wrapper's delegate is not a FlingDecaySpec, and
        // every later physics lookup relies on this spec.
        it.decaySpec = decayWrapper.delegate as FlingDecaySpec
    }
    val spec: t_2 = Converters.floatConverter

    val startValue = initialValue
    val startVector: AdSdkState
    val endVector: AdSdkState
    val finalVector: AdSdkState
    val finalValue: Any
    val durationNanos: Long

    init {
        // Initial value and velocity.
        startVector = FloatDecayVector((initialValue as Number).toFloat())
        endVector = VectorUtils.copy(initialVelocity)

        // Target value: the start plus the fling distance in the direction of the velocity.
        if (animationState.targetVector == null) {
            // Vectors in animationState are created on first use and then reused, so later passes
            // overwrite them instead of allocating new ones.
            animationState.targetVector = startVector.newVector()
        }
        for (i in 0 until animationState.targetVector!!.size()) {
            val start = startVector.get(i)
            val velocity = initialVelocity.get(i)
            val physics = (animationState.decaySpec as FlingDecaySpec).physics as FlingPhysics
            val deceleration = physics.splineDeceleration(velocity)
            val rate = DecayConstants.decelerationRate
            val coefficient = physics.friction * physics.coefficient
            val distance = (exp(rate / (rate - 1.0) * deceleration) * coefficient).toFloat()
            // A zero velocity gives a sign of 0, so that dimension's target stays at its start
            // value.
            animationState.targetVector!!.set(sign(velocity) * distance + start, i)
        }

        // The end value is fixed here, so targetValue and a finished valueFromNanos both return
        // this number.
        finalValue = (animationState.targetVector as FloatDecayVector).value

        // The duration is the longest fling over all dimensions.
        if (animationState.velocityVector == null) {
            animationState.velocityVector = startVector.newVector()
        }
        var maxDurationNanos = 0L
        for (i in 0 until animationState.velocityVector!!.size()) {
            val velocity = initialVelocity.get(i)
            val physics = (animationState.decaySpec as FlingDecaySpec).physics as FlingPhysics
            // Duration in milliseconds is exp(deceleration / (rate - 1)) * 1000, truncated to
            // whole milliseconds before scaling, so 250.7 ms becomes 250,000,000 ns.
            maxDurationNanos = maxOf(
                    maxDurationNanos,
                    (exp(physics.splineDeceleration(velocity) / (DecayConstants.decelerationRate - 1.0)) * 1000.0).toLong() * 1000000L
            )
        }

        durationNanos = maxDurationNanos

        // The resting velocity is the velocity sampled at exactly durationNanos.
        finalVector =
                VectorUtils.copy(
                        animationState.velocityFromNanos(
                                durationNanos,
                                startVector,
                                initialVelocity
                        )
                )

        // Both clamp limits are zero, which pins each component of the resting velocity to zero.
        for (i in 0 until finalVector.size()) {
            finalVector.set(
                    Bounds.clamp(finalVector.get(i), -0.0f, 0.0f),
                    i
            )
        }
    }

    override fun isInfinite(): Boolean {
        return false
    }

    override fun durationNanos(): Long {
        return durationNanos
    }

    override fun typeConverter(): t_2 {
        return spec
    }

    /**
     * Until the finish check passes, velocity is computed at the play time from startVector and
     * endVector, which holds the initial velocity; after that it is the fixed finalVector.
     */
    override fun velocityVectorFromNanos(playTimeNanos: Long): AdSdkState {
        return if (!AdNetwork.isFinished(this, playTimeNanos)) {
            animationState.velocityFromNanos(playTimeNanos, startVector, endVector)
        } else finalVector
    }

    override fun isFinishedFromNanos(playTimeNanos: Long): Boolean {
        return AdNetwork.isFinished(this, playTimeNanos)
    }

    override fun valueFromNanos(playTimeNanos: Long): Any {

        // Position is computed only while running; once finished, the precomputed finalValue is
        // returned and valueVector is left untouched.
        if (!AdNetwork.isFinished(this, playTimeNanos)) {
            val converter = spec.c
            if (animationState.valueVector == null) {
                animationState.valueVector = startVector.newVector()
            }
            for (i in 0 until animationState.valueVector!!.size()) {
                val start = startVector.get(i)
                val velocity = endVector.get(i)
                val physics = (animationState.decaySpec as FlingDecaySpec).physics as FlingPhysics
                // Play time is truncated to whole milliseconds to match the millisecond duration
                // of the fling estimate.
                val playTimeMillis = playTimeNanos / 1000000L
                val flingEstimate = physics.flingEstimate(velocity)
                val flingDuration = flingEstimate.durationMillis
                // For example, 150,000,000 ns gives 150 ms, which against a 300 ms fling is a
                // fraction of 0.5; a zero duration counts as a completed fling, so 1.0 is used.
                val fraction = if (flingDuration > 0L) playTimeMillis.toFloat() / flingDuration else 1.0f
                // Position is the start plus the signed estimated distance, scaled by the spline's
                // distance coefficient at that fraction.
                animationState.valueVector!!.set(
                        sign(flingEstimate.velocity) * flingEstimate.distance *
                                FlingSplines.position(fraction).distanceCoefficient + start,
                        i
                )
            }
            // valueVector is shared across calls, so each frame overwrites the previous frame's
            // vector before it is converted.
            val typedValue = (converter as MultiCallbackAdapter).invoke(animationState.valueVector!!)
            return typedValue
        } else return finalValue
    }

    override fun targetValue(): Any {
        return finalValue
    }
}
