// Stand-in for CameraX (androidx.camera:camera-core 1.0.0-alpha), which can't be had here: binds
// use cases to a lifecycle. The camera opens for them when the lifecycle starts and closes when it
// stops, or when they are unbound.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraX {
    private static final List<Binding> bindings = new ArrayList<>();

    private CameraX() {
    }

    /**
     * Nothing here stops a use case from being bound to a second lifecycle, which CameraX refuses
     * with an IllegalArgumentException.
     */
    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        final Binding binding = new Binding(owner, Arrays.asList(useCases));
        bindings.add(binding);
        owner.getLifecycle().addObserver(binding);
    }

    public static void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings)) {
            binding.unbind();
        }
    }

    private static final class Binding implements LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final List<UseCase> useCases;
        private boolean open;

        Binding(LifecycleOwner owner, List<UseCase> useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                open();
            } else if (event == Lifecycle.Event.ON_STOP) {
                close();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            }
        }

        private void open() {
            if (!open) {
                open = true;
                for (UseCase useCase : useCases) {
                    useCase.onCameraOpened();
                }
            }
        }

        private void close() {
            if (open) {
                open = false;
                for (UseCase useCase : useCases) {
                    useCase.onCameraClosed();
                }
            }
        }

        void unbind() {
            close();
            owner.getLifecycle().removeObserver(this);
            bindings.remove(this);
        }
    }
}
