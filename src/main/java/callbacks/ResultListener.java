package callbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback for calls whose outcome nobody waits for (kind 18: a VAST tracker ping):
 * a reply is only closed and a failure is dropped.
 */
public final class ResultListener implements Callback {
    public final int kind;

    public ResultListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Nothing waits for a ping, so a failed one is not reported.
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }
}
