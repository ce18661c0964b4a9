package club.daltelio.ui.login.verify
