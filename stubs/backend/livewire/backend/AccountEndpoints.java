package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class AccountEndpoints {

    static void register(Backend b) {
    }
}
