package app.sync.tasks

// Decompiled SDK/library internals (Compose runtime/ui, DataStore, Room/SQLite, lifecycle) that R8
// merged into SwitchTask; moved here verbatim so SwitchTask keeps only the app's kinds. Kind 27 and
// the last branch are another version's tooltip and player-view lambdas: they name members no
// version of those classes has (pendingDismiss, PiVideoPlayerView.state); the tooltip's dismissal
// stands in DiscoveryTooltipController. Stays excluded.
import K.J_2
import K.K_2
import K.c0_2
import K.k0_2
import K.r0_2
import M.g_2
import U.v_2
import U.w_2
import V5.s_2
import a0.j
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.d0_2
import b0.f_2
import coroutines.ScopeHolder
import da.x_2
import g0.I_2
import app.database.livedata.B_2
import java.io.File
import navigation.BackPressHandler
import q1.C_2
import r0.n_2
import android.view.View
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import java.util.concurrent.CancellationException

@Suppress("UNCHECKED_CAST")
internal class SwitchTaskSdkInternals(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) {

    // Delivers the pending change notifications of every observed scope map, and repeats
    // while further changes are drained.
    private fun sendNotifications(): Any {
        do {
            val observer = target as w_2
            synchronized(observer.f) {
                // The c flag stops a nested call on the same observer from delivering again while
                // a delivery is running. The nested call skips the body and only re-checks w_2.a.
                if (!observer.c) {
                    observer.c = true
                    try {
                        val scopeMaps = observer.f
                        val size = scopeMaps.c
                        if (size > 0) {
                            val content = scopeMaps.a
                            var index = 0
                            do {
                                val scopeMap = content[index] as v_2
                                val invalidated = scopeMap.g
                                val elements = invalidated.b
                                val metadata = invalidated.a
                                val lastGroup = metadata.size - 2
                                if (lastGroup >= 0) {
                                    var groupIndex = 0
                                    while (true) {
                                        var group = metadata[groupIndex]
                                        // Groups without any full slot are skipped.
                                        if (((group.inv() shl 7) and group and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                            // For every group before the last, (groupIndex -
                                            // lastGroup) is negative, its inverse is non-negative,
                                            // and the shift gives 0, so 8 slots are read. For the
                                            // last group the difference is 0, the inverse is -1,
                                            // the shift gives 1, and only 7 slots are read.
                                            val slotCount = 8 - ((groupIndex - lastGroup).inv() ushr 31)
                                            for (slot in 0 until slotCount) {
                                                // A control byte below 128 (high bit clear) marks a
                                                // full slot. Each shift by 8 moves the next slot's
                                                // byte into the low position.
                                                if ((group and 0xffL) < 128L) {
                                                    scopeMap.a.invoke(elements[(groupIndex shl 3) + slot])
                                                }
                                                group = group shr 8
                                            }
                                            // Only the last group reads fewer than 8 slots, so
                                            // this break ends the scan right after it.
                                            if (slotCount != 8) {
                                                break
                                            }
                                        }
                                        if (groupIndex == lastGroup) {
                                            break
                                        }
                                        groupIndex++
                                    }
                                }
                                // This runs for every scope map, including one whose metadata has
                                // no complete group.
                                invalidated.b()
                                index++
                            } while (index < size)
                        }
                    } finally {
                        // This reset runs in finally so that a throwing callback does not leave c
                        // set and block every later delivery.
                        observer.c = false
                    }
                }
            }
        } while (w_2.a(target as w_2))
        return Unit
    }

    // Registers the produced file as active and fails when another store already uses it.
    private fun claimFile(): File {
        // Holding C_2.j_2 makes the contains check and the add one atomic step, so two callers
        // cannot both claim the same path. Paths are compared by absolutePath, which does not
        // resolve symlinks.
        val file = (target as C_2).a.invoke() as File
        val absolutePath = file.absolutePath
        synchronized(C_2.j_2) {
            val activeFiles = C_2.i
            if (activeFiles.contains(absolutePath)) {
                val message = "There are multiple DataStores active for the same file: " + file +
                        ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                throw IllegalStateException(message)
            }
            activeFiles.add(absolutePath)
        }
        return file
    }

    fun invoke(): Any? = when (kind) {
    0 -> {
            val context = target as I3.c_2
            (context.b as View).context.getSystemService("input_method") as InputMethodManager
        }
    1 -> {
            val view = (target as I3.e_2).a as View
            BaseInputConnection(view, false)
        }
    2 -> {
            val node = target as E.g_2
            node.x.value = null
            r0.g_2.u(node)
            r0.g_2.t(node)
            r0.g_2.s(node)
            true
        }
    3 -> {
            val vm = target as H.a_2
            // A null value fails the Boolean cast.
            vm.i.value = !(vm.i.value as Boolean)
            Unit
        }
    4 -> {
            val brush = target as H0.b_2
            val packedSize = (brush.c.value as f_2).a
            // No result is produced when the packed size equals f_2.c or when f_2.e accepts it.
            if (packedSize == f_2.c || f_2.e(packedSize)) null
            else brush.a.t(packedSize)
        }
    5 -> {
            // Group the key infos by their key, joined with the object key when there is one.
            val opcodeAttrAndTargetMap = HashMap<Any, LinkedHashSet<K_2>>()
            val attributes = target as c0_2
            for (index in attributes.a.indices) {
                val map = attributes.a[index] as K_2
                // Keying on J_2 of a and b keeps entries with equal a but different b in separate
                // buckets. LinkedHashSet keeps first-seen order and drops equal entries.
                val attrAndTargetId: Any =
                    if (map.b != null) {
                        J_2(map.a, map.b)
                    } else {
                        map.a
                    }
                opcodeAttrAndTargetMap.getOrPut(attrAndTargetId) { LinkedHashSet() } += map
            }
            opcodeAttrAndTargetMap
        }
    6 -> {
            val recomposer = target as r0_2
            val toResume: da.f_2?
            synchronized(recomposer.b) {
                toResume = recomposer.k()
                // Any state at or below ShuttingDown throws, with recomposer.d attached as the
                // cause. k() has already been called at that point.
                if ((recomposer.r.value as k0_2) <= k0_2.ShuttingDown) {
                    throw CancellationException(
                        "Recomposer shutdown; frame clock awaiter will never resume"
                    ).apply { initCause(recomposer.d) }
                }
            }
            toResume?.resumeWith(Result.success(Unit))
            Unit
        }
    9 -> {
            val preference = target as T.a_2
            (preference.a.b as (Any?, Any?) -> Any?).invoke(preference, requireNotNull(preference.d) { "Value should be initialized" })
        }
    10 -> sendNotifications()
    13 -> {
            val manager = target as E4.d_2
            val targetNodes = manager.b as LinkedHashSet<a0.k_2>

            // Collect the focus targets found on or below each invalidated properties node.
            for (propertiesNode in manager.d as LinkedHashSet<*>) {
                val node = propertiesNode as W.k_2
                val self = node.a
                if (self.m) {
                    var current: W.k_2? = self
                    var stack: g_2<W.k_2>? = null
                    while (current != null) {
                        // A focus target found here is kept. The walk does not descend into it,
                        // but other branches on the stack still continue.
                        if (current is a0.k_2) {
                            targetNodes.add(current)
                        } else if ((current.c and 0x400) != 0 && current is n_2) {
                            var delegate: W.k_2? = current.o
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.c and 0x400) != 0) {
                                    if (++count == 1) {
                                        current = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = g_2(arrayOfNulls<W.k_2>(16))
                                        }
                                        if (current != null) {
                                            stack.b(current)
                                            current = null
                                        }
                                        stack.b(delegate)
                                    }
                                }
                                delegate = delegate.f
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        // The stack is created only once a second matching delegate appears, so a
                        // single-chain walk allocates nothing.
                        current = r0.g_2.f(stack)
                    }

                    val root = node.a
                    check(root.m) { "visitChildren called on an unattached node" }
                    val branches = g_2(arrayOfNulls<W.k_2>(16))
                    val firstChild = root.f
                    if (firstChild == null) {
                        r0.g_2.b(branches, root)
                    } else {
                        branches.b(firstChild)
                    }
                    while (branches.k()) {
                        val branch = branches.m(branches.c - 1) as W.k_2
                        // When a branch's d lacks bit 0x400, its own chain is not examined here
                        // and r0.g_2.b pushes further nodes from it.
                        if ((branch.d and 0x400) == 0) {
                            r0.g_2.b(branches, branch)
                            continue
                        }
                        var child: W.k_2? = branch
                        while (child != null) {
                            if ((child.c and 0x400) != 0) {
                                var found: W.k_2? = child
                                var childStack: g_2<W.k_2>? = null
                                while (found != null) {
                                    if (found is a0.k_2) {
                                        targetNodes.add(found)
                                    } else if ((found.c and 0x400) != 0 && found is n_2) {
                                        var delegate: W.k_2? = found.o
                                        var count = 0
                                        while (delegate != null) {
                                            if ((delegate.c and 0x400) != 0) {
                                                if (++count == 1) {
                                                    found = delegate
                                                } else {
                                                    if (childStack == null) {
                                                        childStack = g_2(arrayOfNulls<W.k_2>(16))
                                                    }
                                                    if (found != null) {
                                                        childStack.b(found)
                                                        found = null
                                                    }
                                                    childStack.b(delegate)
                                                }
                                            }
                                            delegate = delegate.f
                                        }
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    found = r0.g_2.f(childStack)
                                }
                                // Only the first node in the f chain with bit 0x400 is explored.
                                // The siblings after it are not visited from this branch.
                                break
                            }
                            child = child.f
                        }
                    }
                }
            }
            val propertiesNodes = manager.d as LinkedHashSet<*>
            // The properties set is cleared before the event pass, so the check below fails if
            // that pass or the target pass queues new properties nodes.
            propertiesNodes.clear()

            // Update the state of each invalidated event node from the focus targets it covers.
            val targetsWithEventNodes = LinkedHashSet<a0.k_2>()
            val eventNodes = manager.c as LinkedHashSet<a0.b_2>
            for (eventNode in eventNodes) {
                val eventModifierNode = eventNode as W.k_2
                val self = eventModifierNode.a
                var focusState = j.Inactive
                // A detached event node is reported as Inactive without walking its tree.
                if (!self.m) {
                    eventNode.J(focusState)
                } else {
                    var lastTarget: a0.k_2? = null
                    var stack: g_2<W.k_2>? = null
                    var multipleTargets = false
                    // The update is deferred when any covered target is itself queued. That target
                    // is then forced through s_2.u below even if its state is unchanged.
                    var requiresUpdate = true
                    var current: W.k_2? = self
                    while (current != null) {
                        if (current is a0.k_2) {
                            if (lastTarget != null) {
                                multipleTargets = true
                            }
                            if (targetNodes.contains(current)) {
                                targetsWithEventNodes.add(current)
                                requiresUpdate = false
                            }
                            lastTarget = current
                        } else if ((current.c and 0x400) != 0 && current is n_2) {
                            var delegate: W.k_2? = current.o
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.c and 0x400) != 0) {
                                    if (++count == 1) {
                                        current = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = g_2(arrayOfNulls<W.k_2>(16))
                                        }
                                        if (current != null) {
                                            stack.b(current)
                                            current = null
                                        }
                                        stack.b(delegate)
                                    }
                                }
                                delegate = delegate.f
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        current = r0.g_2.f(stack)
                    }

                    val root = eventModifierNode.a
                    check(root.m) { "visitChildren called on an unattached node" }
                    val branches = g_2(arrayOfNulls<W.k_2>(16))
                    val firstChild = root.f
                    if (firstChild == null) {
                        r0.g_2.b(branches, root)
                    } else {
                        branches.b(firstChild)
                    }
                    while (branches.k()) {
                        val branch = branches.m(branches.c - 1) as W.k_2
                        if ((branch.d and 0x400) == 0) {
                            r0.g_2.b(branches, branch)
                            continue
                        }
                        var child: W.k_2? = branch
                        while (child != null) {
                            if ((child.c and 0x400) != 0) {
                                var found: W.k_2? = child
                                var childStack: g_2<W.k_2>? = null
                                while (found != null) {
                                    if (found is a0.k_2) {
                                        if (lastTarget != null) {
                                            multipleTargets = true
                                        }
                                        if (targetNodes.contains(found)) {
                                            targetsWithEventNodes.add(found)
                                            requiresUpdate = false
                                        }
                                        lastTarget = found
                                    } else if ((found.c and 0x400) != 0 && found is n_2) {
                                        var delegate: W.k_2? = found.o
                                        var count = 0
                                        while (delegate != null) {
                                            if ((delegate.c and 0x400) != 0) {
                                                if (++count == 1) {
                                                    found = delegate
                                                } else {
                                                    if (childStack == null) {
                                                        childStack = g_2(arrayOfNulls<W.k_2>(16))
                                                    }
                                                    if (found != null) {
                                                        childStack.b(found)
                                                        found = null
                                                    }
                                                    childStack.b(delegate)
                                                }
                                            }
                                            delegate = delegate.f
                                        }
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    found = r0.g_2.f(childStack)
                                }
                                break
                            }
                            child = child.f
                        }
                    }

                    if (requiresUpdate) {
                        // With two or more covered targets, s_2.j derives the state. With one, the
                        // state is copied from it. With none, it stays Inactive.
                        if (multipleTargets) {
                            focusState = s_2.j(eventNode)
                        } else if (lastTarget != null) {
                            focusState = lastTarget.c0()
                        }
                        eventNode.J(focusState)
                    }
                }
            }
            eventNodes.clear()

            for (targetNode in targetNodes) {
                if (targetNode.m) {
                    val previousState = targetNode.c0()
                    targetNode.d0()
                    // A queued target is skipped only when d0 left its state unchanged and no
                    // event node deferred to it. Detached targets are skipped entirely.
                    if (previousState == targetNode.c0() && !targetsWithEventNodes.contains(targetNode)) {
                        continue
                    }
                    s_2.u(targetNode)
                }
            }
            targetNodes.clear()
            targetsWithEventNodes.clear()

            // These checks run right after the clears, so they catch nodes queued during
            // processing.
            check(propertiesNodes.isEmpty()) { "Unprocessed FocusProperties nodes" }
            check(eventNodes.isEmpty()) { "Unprocessed FocusEvent nodes" }
            check(targetNodes.isEmpty()) { "Unprocessed FocusTarget nodes" }
            Unit
        }
    14 -> {
            (target as a0.k_2).b0()
            Unit
        }
    15 -> {
            ((target as kotlin.jvm.internal.v_2).a as () -> Any?).invoke()
            Unit
        }
    16 -> androidx.lifecycle.P_2.h(target as d0_2)
    19 -> {
            val stateSnapshot = (target as I_2)
            with(stateSnapshot) {
                // The counter is bumped only when k matches the current value. A repeated call
                // with the same k therefore increments at most once.
                if (k == h.g()) {
                    h.h(h.g() + 1)
                }
            }
            Unit
        }
    20 -> {
            val awaiting = (target as BackPressHandler)
            // The a flag is set before c runs, and it stays set even when c is null.
            awaiting.a = true
            (awaiting.c as (() -> Any?)?)?.invoke()
            Unit
        }
    21 -> {
            val statement = target as B_2
            val localInstanceId = statement.b()
            val localInstance = statement.a
            localInstance.a()
            localInstance.b()
            localInstance.g().k().e(localInstanceId)
        }
    22 -> (target as ScopeHolder).scope as x_2
    23 -> (target as l0.f_2).b0()
    24 -> {
            val helper = (target as m3.g_2)
            // The file is placed under noBackupFilesDir only when a name exists and d is set.
            // Otherwise b is passed as is, and it may be null. WAL mode from g applies in both
            // cases.
            if (helper.b != null && helper.d) {
                m3.f_2(
                    helper.a,
                    File(helper.a.noBackupFilesDir, helper.b).absolutePath,
                    m3.c_2(),
                    helper.c,
                    helper.e,
                )
            } else {
                m3.f_2(
                    helper.a,
                    helper.b,
                    m3.c_2(),
                    helper.c,
                    helper.e,
                )
            }.apply { setWriteAheadLoggingEnabled(helper.g) }
        }
    25 -> {
            val keyEvent = target as q0.c_2
            keyEvent.f = false
            val nodesToInvalidate = HashSet<r0.d_2>()

            val layoutNodes = keyEvent.d
            val layoutNodeCount = layoutNodes.c
            val layoutNodeKeys = keyEvent.e
            if (layoutNodeCount > 0) {
                val content = layoutNodes.a
                var index = 0
                do {
                    val layoutNode = content[index] as androidx.compose.ui.node.a_2
                    // The keys line up with the nodes by index, so both lists must keep the same
                    // length and order.
                    val key = layoutNodeKeys.a[index] as q0.f_2
                    val keyInputModifierNode = layoutNode.v.h as W.k_2
                    // Detached nodes are skipped, but they are still cleared from the lists below.
                    if (keyInputModifierNode.m) {
                        q0.c_2.b(keyInputModifierNode, key, nodesToInvalidate)
                    }
                } while (++index < layoutNodeCount)
            }
            layoutNodes.g()
            layoutNodeKeys.g()

            val nodes = keyEvent.b
            val nodeCount = nodes.c
            val nodeKeys = keyEvent.c
            if (nodeCount > 0) {
                val content = nodes.a
                var index = 0
                do {
                    val node: W.k_2 = content[index] as r0.d_2
                    val key = nodeKeys.a[index] as q0.f_2
                    if (node.m) {
                        q0.c_2.b(node, key, nodesToInvalidate)
                    }
                } while (++index < nodeCount)
            }
            nodes.g()
            nodeKeys.g()

            // The HashSet makes a node that several keys reached get d0 only once, after both
            // lists have been processed.
            for (node in nodesToInvalidate) {
                node.d0()
            }
            Unit
        }
    26 -> claimFile()
    27 -> {
            val controller = target as DiscoveryTooltipController
            controller.dismiss()
            controller.pendingDismiss = null
            Unit
        }
    else -> (target as PiVideoPlayerView).state
}
}
