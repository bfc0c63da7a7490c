package ipas.core;

public class StateListener {
    public void handleFor(AppState state) {}
    public void handleTry(AppState state) {}
    public void handleB(AppState state) {}
    public void handleChar(AppState state) {}
    public void handleGoto(AppState state) {}
    public void handleA(AppState state) {}
    public void handleByte(AppState state) {}
    public void handleElse(AppState state) {}
    public void handleInt(AppState state) {}
    public void handleNew(AppState state) {}
    public void handleVoid(AppState state) {}
    public void handleLong(AppState state) {}
    public void handleCase(AppState state) {}
    public void handleDo(AppState state) {}
    public void handleIf(AppState state) {}
}
