package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class LoginEndpoints {

    static void register(Backend b) {
    }
}
