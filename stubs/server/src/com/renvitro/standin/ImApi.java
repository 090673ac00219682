// Stand-in campus server (test scope, never ships): IM push server /cloud-imu-push/*, friends, service accounts, classmates (survey/im.md §6); rings the doorbell with ring(userId).
package com.renvitro.standin;

final class ImApi extends Api {
    @Override
    void register(Dispatcher d) {
        // This area's endpoints register here (owner: im), e.g. d.signed(B + "/path.html", c -> ok("field", value));
    }
}
