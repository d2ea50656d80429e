package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class HomeEndpoints {

    static void register(Backend b) {
    }
}
