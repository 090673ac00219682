// Stand-in campus server (test scope, never ships): timetable /webapp/timetable/*, school term (survey/mategroups-timetable.md §6).
package com.renvitro.standin;

final class TimetableApi extends Api {
    @Override
    void register(Dispatcher d) {
        // This area's endpoints register here (owner: mgtt), e.g. d.signed(B + "/path.html", c -> ok("field", value));
    }
}
