package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class DlmEndpoints {

    static void register(Backend b) {
    }
}
