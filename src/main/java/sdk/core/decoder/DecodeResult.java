package sdk.core.decoder;

public enum DecodeResult {
    OK, PAUSE, ERROR
}
