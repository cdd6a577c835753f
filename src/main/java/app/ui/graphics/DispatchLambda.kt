/*
 * Bundles many small callbacks into one Lambda class. Each instance stores an opcode and two
 * captured values, receiver and argument, and invoke casts them, along with its single parameter,
 * to the types that opcode expects. The opcodes cover layout placement, touch forwarding,
 * animation and transition bookkeeping, scroll dispatch, frame-callback removal, composition
 * hosting, insets listeners, CRM routes and list content, and grid line sizing. Several branches
 * register something and return a DisposeAction or LifecycleDisposable that carries the same
 * objects plus a selector number. The stored opcode must match the stored values, or the first
 * cast fails with a ClassCastException.
 */
package app.ui.graphics

import android.content.Context
import android.net.ConnectivityManager
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.camera.ExecutorTask
import app.core.view.InsetsListeners
import app.core.view.ViewSupport
import app.crm.CrmDeal
import app.crm.FieldEntry
import app.crm.NetworkAvailabilityCallback
import app.crm.list.ListCallbacks
import app.crm.viewmodel.CrmViewModel
import app.map.MapLifecycleObserver
import app.navigation.RouteController
import app.navigation.RouteGraphBuilder
import app.network.PollSource
import app.runtime.DisposableScope
import app.runtime.MutableValue
import app.runtime.ReadableValue
import app.runtime.composable.TrackedLambda
import app.runtime.snapshots.ObservableList
import app.runtime.snapshots.ObservableMap
import app.support.NavigationBuilders
import app.ui.animation.AnimationProgress
import app.ui.animation.AnimationTracker
import app.ui.animation.ChildAnimation
import app.ui.animation.DeferredAnimation
import app.ui.animation.EventQueue
import app.ui.animation.MotionSpec
import app.ui.animation.MotionSpecs
import app.ui.animation.StateSegment
import app.ui.animation.TrackedAnimation
import app.ui.animation.TransitionGroup
import app.ui.animation.ValueConverter
import app.ui.base.TouchStateHolder
import app.ui.components.ElevationSource
import app.ui.components.LifecycleDisposable
import app.ui.components.ListLambda
import app.ui.components.SizeTracker
import app.ui.components.SizeTransform
import app.ui.components.SizeTransformSource
import app.ui.effects.DisposeAction
import app.ui.geometry.PackedOffset
import app.ui.gestures.PointerAwaiter
import app.ui.gestures.ScrollAccumulator
import app.ui.gestures.ScrollController
import app.ui.gestures.ScrollTarget
import app.ui.grid.SpanLayoutProvider
import app.ui.input.PointerScope
import app.ui.input.TouchInteropFilter
import app.ui.input.ViewDispatchState
import app.ui.insets.InsetsHolder
import app.ui.layout.LayoutItem
import app.ui.layout.PlacementArea
import app.ui.lazygrid.ItemSpan
import app.ui.lazygrid.SlotSizes
import app.ui.lazylist.LazyListBuilder
import app.ui.node.ContentDrawing
import app.ui.platform.CompositionContent
import app.ui.platform.FrameClock
import app.ui.platform.FrameDispatcher
import app.ui.platform.HostedComposition
import app.ui.platform.ResourceCallbacks
import app.ui.platform.ViewOwners
import app.ui.screen.ListItemContent
import app.ui.screen.NavRouteContent
import app.ui.screen.ApiRoutes
import app.ui.screen.ScreenContent
import app.ui.unit.PackedSize
import app.ui.unit.PackedValue
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Lambda
import org.osmdroid.views.MapView

class DispatchLambda : Lambda<Any?>, (Any?) -> Any? {
    /**
     * Picks the branch in invoke. Values 0 to 28 have their own branches, and any other value
     * falls through to the grid line branch.
     */
    val opcode: Int
    val receiver: Any?
    val argument: Any?

    constructor(
        e: PollSource,
        manager: ConnectivityManager,
        callback: NetworkAvailabilityCallback
    ) : super(1) {
        opcode = 19
        receiver = manager
        argument = callback
    }

    /**
     * Fixes opcode 7 and captures EventQueue.converter at construction, so invoke passes e a value
     * and a velocity converted back from vector form.
     */
    constructor(e: (Any?, Any?) -> Any?) : super(1) {
        opcode = 7
        val converter: ValueConverter = EventQueue.converter
        receiver = e
        argument = converter
    }

    /**
     * The general form: the caller must pair the opcode with a receiver and argument of the types
     * that branch casts to.
     */
    constructor(receiver: Any?, opcode: Int, argument: Any?) : super(1) {
        this.opcode = opcode
        this.receiver = receiver
        this.argument = argument
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(`object`: Any?): Any? {
        // Counter for the loop in the fall-through branch; no other branch uses it.
        var i = 0
        when (opcode) {
            0 -> {
                val scope = `object` as PlacementArea
                val layerBlock = (argument as LayerNode).layerBlock
                // Places the item at the origin with the layer block from a LayerNode; opcode 1
                // does the same with a LayerBlockHolder.
                with(scope) { (receiver as LayoutItem).placeWithLayer(0, 0, layerBlock = layerBlock) }
                return Unit
            }

            1 -> {
                val scope = `object` as PlacementArea
                val layerBlock = (argument as LayerBlockHolder).layerBlock
                with(scope) { (receiver as LayoutItem).placeWithLayer(0, 0, layerBlock = layerBlock) }
                return Unit
            }

            2 -> {
                val event: MotionEvent = `object` as MotionEvent
                val actionMasked = event.actionMasked
                val filter = this.argument as TouchInteropFilter
                // The holder's state changes only on ACTION_DOWN. Later events in the gesture
                // still reach the filter, but the state set at the last down stays until the next
                // one.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    val state =
                        if (filter.onTouchEvent(event)) ViewDispatchState.Dispatching else ViewDispatchState.NotDispatching
                    (this.receiver as TouchStateHolder).state = state
                } else {
                    filter.onTouchEvent(event)
                }
                return Unit
            }

            3 -> {
                return DisposeAction(this.receiver as ExecutorService, 0, this.argument as ExecutorTask)
            }

            4 -> {
                val scope = `object` as PlacementArea
                // Reads the elevation at invoke time, not at capture, so the item is placed at the
                // origin with the current value as its z-index.
                val zIndex = (argument as ElevationSource).elevation.floatValue()
                with(scope) { (receiver as LayoutItem).place(0, 0, zIndex) }
                return Unit
            }

            5 -> {
                val segment = `object` as StateSegment
                val sizes = this.receiver as SizeTracker
                val initialState = sizes.sizeStates[segment.initialState] as ReadableValue<*>?
                var targetSize = 0L
                // A size missing for either state counts as 0L, so the transform still receives a
                // pair of sizes.
                val initialSize = if (initialState != null) (initialState.value as PackedSize).packedValue else 0L
                val targetState = sizes.sizeStates[segment.targetState] as ReadableValue<*>?
                if (targetState != null) {
                    targetSize = (targetState.value as PackedSize).packedValue
                }
                val transform = (this.argument as SizeTransformSource).transform.value as SizeTransform?
                var spec: MotionSpec?
                if (transform != null) {
                    // The transform may decline by returning null; then, as with no transform at
                    // all, a default spring is used.
                    spec = transform.createSpec.invoke(PackedSize(initialSize), PackedSize(targetSize)) as MotionSpec?
                    if (spec != null) {
                        return spec
                    }
                }
                // Fall back to a spring with default parameters
                spec = MotionSpecs.spring()
                return spec
            }

            6 -> {
                val tracker = this.receiver as AnimationTracker
                val entries = tracker.entries
                val animation = this.argument as TrackedAnimation
                // Adds the animation and marks the tracker as non-empty, then returns a
                // DisposeAction with selector 1 that carries the same pair.
                entries.add(animation)
                tracker.hasEntries.value = true
                return DisposeAction(tracker, 1, animation)
            }

            7 -> {
                val progress = `object` as AnimationProgress
                val value = progress.valueState.value
                // The converter turns the velocity vector back into the value's own type before
                // both are handed to the two-argument callback.
                val velocity = (this.argument as ValueConverter).fromVector.invoke(progress.velocityVector)
                (this.receiver as (Any?, Any?) -> Any?).invoke(value, velocity)
                return Unit
            }

            8 -> {
                val group = this.receiver as TransitionGroup
                val children = group.children
                val child = this.argument as TransitionGroup
                children.add(child)
                // Links the child into the group first, then returns a DisposeAction with selector
                // 2 for the same pair; opcode 10 does the same for a ChildAnimation with selector
                // 4.
                return DisposeAction(group, 2, child)
            }

            9 -> {
                // Adds nothing to the group; only builds a DisposeAction with selector 3 around
                // the group and the deferred animation.
                return DisposeAction(this.receiver as TransitionGroup, 3, this.argument as DeferredAnimation)
            }

            10 -> {
                val group = this.receiver as TransitionGroup
                val animations = group.animations
                val child = this.argument as ChildAnimation
                animations.add(child)
                return DisposeAction(group, 4, child)
            }

            11 -> {
                val scope = `object` as ContentDrawing
                // The content draws first, so the path is painted on top of it with the given
                // brush.
                scope.drawContent()
                scope.drawPath(this.receiver as ShapePath, this.argument as ShapeBrush)
                return Unit
            }

            12 -> {
                (this.receiver as PointerScope).awaiters.remove(this.argument as PointerAwaiter)
                return Unit
            }

            13 -> {
                val delta = (`object` as PackedOffset).packedValue
                val controller = this.receiver as ScrollController
                // With reversed set, the delta is negated before dispatch and the consumed amount
                // is negated back. Example: a delta of (0, 10) is dispatched as (0, -10), and a
                // consumed (0, -4) returns as (0, 4), so the caller sees consumption in its own
                // direction.
                val adjusted = if (controller.reversed) PackedOffset.scale(-1.0f, delta) else delta
                val consumed = controller.dispatchScroll(this.argument as ScrollTarget, adjusted, 2)
                val result = if (controller.reversed) PackedOffset.scale(-1.0f, consumed) else consumed
                return PackedOffset(result)
            }

            14 -> {
                val accumulator = this.receiver as ScrollAccumulator
                val pending = accumulator.pendingDelta
                // The pending delta is cleared before the callback runs, so each accumulated
                // amount is delivered once, and anything added during the callback starts a new
                // total.
                accumulator.pendingDelta = 0.0f
                (this.argument as (Any?) -> Any?).invoke(pending)
                return Unit
            }

            15 -> {
                val context = this.receiver as Context
                val applicationContext = context.applicationContext
                val callbacks = this.argument as ResourceCallbacks
                // Registers on the application context rather than the given one, while the
                // returned DisposeAction, selector 5, carries the given context and the callbacks.
                applicationContext.registerComponentCallbacks(callbacks)
                return DisposeAction(context, 5, callbacks)
            }

            16 -> {
                val dispatcher = this.receiver as FrameDispatcher
                val callback = this.argument as Choreographer.FrameCallback
                // Removal happens under the dispatcher's lock, the same object that guards
                // frameCallbacks.
                synchronized(dispatcher.lock) {
                    dispatcher.frameCallbacks.remove(callback)
                }
                return Unit
            }

            17 -> {
                ((this.receiver as FrameClock).choreographer as Choreographer)
                    .removeFrameCallback(this.argument as Choreographer.FrameCallback)
                return Unit
            }

            18 -> {
                val owners = `object` as ViewOwners
                val composition = this.receiver as HostedComposition
                // A disposed composition ignores the call. Otherwise the content is stored first,
                // so whichever path runs next sees the latest one.
                if (!composition.disposed) {
                    val lifecycle = owners.lifecycleOwner.lifecycle
                    val content = this.argument as (Any?, Any?) -> Any?
                    composition.lastContent = content
                    // The first call only attaches: it records the lifecycle and adds the
                    // composition as its observer. Later calls set the content right away, once
                    // the lifecycle has reached at least CREATED.
                    if (composition.attachedLifecycle == null) {
                        composition.attachedLifecycle = lifecycle
                        lifecycle.addObserver(composition)
                    } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        val body = CompositionContent(composition, content, 1)
                        val lambda = TrackedLambda(body, true, -2000640158)
                        composition.original.setContent(lambda)
                    }
                }
                return Unit
            }

            19 -> {
                val manager = this.receiver as ConnectivityManager
                val callback = this.argument as NetworkAvailabilityCallback
                // Any exception from unregistering is swallowed, for example when the callback is
                // not currently registered.
                runCatching {
                    manager.unregisterNetworkCallback(callback)
                }
                return Unit
            }

            20 -> {
                val holder = this.receiver as InsetsHolder
                val count = holder.accessCount
                val view = this.argument as View
                // Only the first user installs the listeners on the view
                if (count == 0) {
                    val field: Field? = ViewSupport.reflectionField
                    val listener = holder.insetsListener
                    InsetsListeners.setListener(view, listener)
                    // A view that is already attached may have had its insets applied before the
                    // listener was set, so it is asked to apply them again.
                    if (view.isAttachedToWindow) {
                        view.requestApplyInsets()
                    }
                    view.addOnAttachStateChangeListener(listener)
                    ViewSupport.setAnimationCallback(view, listener)
                }
                // Every call increments the count, the first included, and returns a DisposeAction
                // with selector 6 for the holder and view.
                holder.accessCount++
                return DisposeAction(holder, 6, view)
            }

            21 -> {
                val scope = `object` as DisposableScope
                // Uses a different DisposeAction constructor that takes the scope, the executor
                // and the mutable value together.
                return DisposeAction(scope, this.receiver as ExecutorService, this.argument as MutableValue<*>)
            }

            22 -> {
                val id = `object` as String
                (this.argument as MutableValue<Any?>).value = false
                (this.receiver as (Any?) -> Any?).invoke(id)
                return Unit
            }

            23 -> {
                // Registers each CRM screen on the route builder. NavRouteContent entries also
                // receive the navigation controller; ScreenContent entries receive only the view
                // model and a selector.
                val builder = `object` as RouteGraphBuilder
                val route = ApiRoutes.Clients.route
                val viewModel = this.receiver as CrmViewModel
                val navController = this.argument as RouteController
                val clients = NavRouteContent(viewModel, 0, navController)
                NavigationBuilders.composableRoute(builder, route, TrackedLambda(clients, true, -1572503872))
                val client = NavRouteContent(viewModel, 1, navController)
                // A literal route pattern whose {id} segment is a path argument, unlike the other
                // routes, which come from ApiRoutes.
                NavigationBuilders.composableRoute(builder, "client/{id}", TrackedLambda(client, true, 1199764393))
                val route1 = ApiRoutes.Pipeline.route
                val pipeline = NavRouteContent(viewModel, 2, navController)
                NavigationBuilders.composableRoute(builder, route1, TrackedLambda(pipeline, true, -1114040824))
                val route2 = ApiRoutes.Deals.route
                val deals = NavRouteContent(viewModel, 3, navController)
                NavigationBuilders.composableRoute(builder, route2, TrackedLambda(deals, true, 867121255))
                val route3 = ApiRoutes.Reports.route
                val reports = ScreenContent(viewModel, 3)
                NavigationBuilders.composableRoute(builder, route3, TrackedLambda(reports, true, -1446683962))
                val route4 = ApiRoutes.Map.route
                val map = NavRouteContent(viewModel, 4, navController)
                NavigationBuilders.composableRoute(builder, route4, TrackedLambda(map, true, 534478117))
                val route5 = ApiRoutes.Flyers.route
                val flyers = NavRouteContent(viewModel, 5, navController)
                NavigationBuilders.composableRoute(builder, route5, TrackedLambda(flyers, true, -1779327100))
                val route6 = ApiRoutes.Flyer.route
                val flyer = ScreenContent(viewModel, 4)
                NavigationBuilders.composableRoute(builder, route6, TrackedLambda(flyer, true, 201834979))
                val route7 = ApiRoutes.BusinessCards.route
                val businessCards = ScreenContent(viewModel, 5)
                NavigationBuilders.composableRoute(builder, route7, TrackedLambda(businessCards, true, -2111970238))
                val route8 = ApiRoutes.Codes.route
                val codes = ScreenContent(viewModel, 0)
                NavigationBuilders.composableRoute(builder, route8, TrackedLambda(codes, true, -130808159))
                val route9 = ApiRoutes.Profile.route
                val profile = ScreenContent(viewModel, 1)
                NavigationBuilders.composableRoute(builder, route9, TrackedLambda(profile, true, -164006765))
                val route10 = ApiRoutes.Settings.route
                val settings = ScreenContent(viewModel, 2)
                NavigationBuilders.composableRoute(builder, route10, TrackedLambda(settings, true, 1817155314))
                return Unit
            }

            24 -> {
                val text = `object` as String
                (this.receiver as MutableValue<Any?>).value = text
                (this.argument as MutableValue<Any?>).value = ""
                return Unit
            }

            25 -> {
                val to = `object` as String
                (this.receiver as (Any?, Any?) -> Any?).invoke(this.argument as CrmDeal, to)
                return Unit
            }

            26 -> {
                val mapView = this.argument as MapView
                val observer = MapLifecycleObserver(1, mapView)
                val owner = this.receiver as LifecycleOwner
                // Adds a MapLifecycleObserver for the map view, then returns a LifecycleDisposable
                // holding the owner, the observer and the view.
                owner.lifecycle.addObserver(observer)
                return LifecycleDisposable(owner, observer, mapView, 1)
            }

            27 -> {
                val scope = `object` as LazyListBuilder
                val items = this.receiver as ObservableList<*>
                // The item count is read when this runs, so the builder sees the list's size at
                // that moment.
                val size = items.size
                // Key and content-type lambdas use selectors 15 and 16 over the same list, and the
                // item content gets the list callbacks.
                val key = ListLambda(items, 15)
                val contentType = ListLambda(items, 16)
                val content = ListItemContent(items, items, this.argument as ListCallbacks, 1)
                scope.items(size, key, contentType, TrackedLambda(content, true, -632812321))
                return Unit
            }

            28 -> {
                val text = `object` as String
                val key = (this.argument as FieldEntry).key
                (this.receiver as ObservableMap<String, String>).put(key, text)
                return Unit
            }

            else -> {
                // Reached by any opcode without its own branch. The parameter is a line index, and
                // lineAt gives that line's spans and the index of its first item.
                val pos = (`object` as Number).toInt()
                val node = this.receiver as SpanLayoutProvider
                val result = node.lineAt(pos)
                val placeableList = result.spans
                val list = ArrayList<Pair<Int, PackedValue>>(placeableList.size)
                val placeableListSize = placeableList.size
                var itemIndex = result.firstIndex
                var currentPosition = 0
                while (i < placeableListSize) {
                    // The span's packed value, converted to Int, is taken as its slot count.
                    val currentSize = (placeableList[i] as ItemSpan).packedValue.toInt()
                    val itemONlyPosition =
                        (this.argument as SlotSizes).constraintsFor(currentPosition, currentSize)

                    list.add(
                        Pair(itemIndex, PackedValue(itemONlyPosition))
                    )
                    itemIndex++
                    currentPosition += currentSize
                    i++
                }
                return list
            }
        }
    }
}
