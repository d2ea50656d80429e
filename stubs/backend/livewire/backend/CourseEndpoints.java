package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class CourseEndpoints {

    static void register(Backend b) {
    }
}
