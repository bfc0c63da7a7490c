/*
 * Every callback is empty, so calling any of them on an instance has no effect.
 */
package ipas.licensing;

public class EmptyHandler {

    public EmptyHandler() {
    }

    public void onStart(TypedValue value) {
    }

    public void onFinish(TypedValue value) {
    }

    public void onProgress(TypedValue value) {
    }

    public void onReset() {
    }

    public void onIdle() {
    }
}
